/*
 * Wraps one certificate download in a Callable: call goes through loadBlob to the client's
 * getCertificate for the stored UUID and returns its bytes, passing on any exception.
 */
package nl.cyradex.kanta.tasks;

import java.util.UUID;
import java.util.concurrent.Callable;

import nl.cyradex.kanta.KantaClient;

public class BlobLoadTask implements Callable<byte[]> {
  @Override
  public byte[] call() throws Exception {
    return loadBlob();
  }

  public UUID uuid;

  public KantaClient service;

  public BlobLoadTask(UUID uuid, KantaClient service) {
    this.uuid = uuid;
    this.service = service;
  }

  public byte[] loadBlob() throws Exception {
    return service.getCertificate(uuid);
  }
}
