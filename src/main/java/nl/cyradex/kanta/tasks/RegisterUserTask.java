/*
 * Registers a user with the registration service as a Callable yielding the new user's UUID. call
 * goes through execute to register, which fills a User from the parameters and turns both
 * certificates from the key set into PEM text with the crypto helper before sending it.
 */
package nl.cyradex.kanta.tasks;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import nl.cyradex.kanta.KantaConnectClient;
import nl.cyradex.kanta.connection.RegistrationClient;
import nl.cyradex.kanta.crypto.CryptoHelper;
import nl.cyradex.kanta.model.KantaConnectKeys;
import nl.cyradex.kanta.model.RegisterParameters;
import nl.cyradex.kanta.model.json.User;

public class RegisterUserTask implements Callable<UUID> {
  @Override
  public UUID call() throws Exception {
    return execute();
  }

  private final KantaConnectClient api;

  private final RegisterParameters parameters;

  private final KantaConnectKeys keys;

  private final CryptoHelper crypto;

  private final RegistrationClient userApi;

  public RegisterUserTask(RegistrationClient userApi, CryptoHelper crypto, KantaConnectClient api, RegisterParameters parameters, KantaConnectKeys keys) {
    this.api = api;
    this.parameters = parameters;
    this.keys = keys;
    this.crypto = crypto;
    this.userApi = userApi;
  }

  public UUID execute() throws Exception {
    return register();
  }

  /**
   * Returns null when the service returns no user; an id that is not a UUID string makes
   * UUID.fromString throw IllegalArgumentException.
   */
  public UUID register() throws ExecutionException, InterruptedException {
    User user = new User();
    user.setDeviceCertificate(crypto.certificateToPem(keys.getDeviceCertificate()));
    user.setFamilyName(parameters.getFamilyName());
    user.setFirstName(parameters.getFirstName());
    user.setInstallationId(parameters.getInstallationId());
    user.setUserCertificate(crypto.certificateToPem(keys.getUserCertificate()));
    user.setPhoto(parameters.getPhoto());
    User registered = userApi.registerUser(user);
    return registered == null ? null : UUID.fromString(registered.getId());
  }
}
