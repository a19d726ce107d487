/*
 * Wraps device registration as a raw Callable: call returns the Boolean from verify, which hands
 * the stored user id and token to the client's registerDevice; exceptions reach the caller.
 */
package nl.cyradex.kanta.tasks;

import java.util.UUID;
import java.util.concurrent.Callable;

import nl.cyradex.kanta.KantaClient;

public class ChannelCheckTask implements Callable {
  @Override
  public Object call() throws Exception {
    return verify();
  }

  private final KantaClient service;

  private final UUID userId;

  private final String token;

  public ChannelCheckTask(KantaClient service, UUID userId, String token) {
    this.service = service;
    this.userId = userId;
    this.token = token;
  }

  public Boolean verify() throws Exception {
    return service.registerDevice(userId, token);
  }
}
