/*
 * Sends one registered-user description message through the client when run, for use on an
 * executor or thread; the result of that call is not kept.
 */
package nl.cyradex.kanta.tasks;

import nl.cyradex.kanta.KantaClient;
import nl.cyradex.kanta.model.json.RegisteredUserDescriptionBodyMessage;

public class RegisteredUserDescriptionSender implements Runnable {
  private RegisteredUserDescriptionBodyMessage message;
  private KantaClient service;

  public RegisteredUserDescriptionSender(RegisteredUserDescriptionBodyMessage message, KantaClient service) {
    this.message = message;
    this.service = service;
  }

  @Override
  public void run() {
    service.registerUserDescription(message);
  }
}
