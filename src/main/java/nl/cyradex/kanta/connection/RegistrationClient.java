package nl.cyradex.kanta.connection;

import a.ab;
import a.ac;
import a.ad;
import a.w;
import a.y;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import nl.cyradex.kanta.json.JsonUtil;
import nl.cyradex.kanta.model.json.Device;
import nl.cyradex.kanta.model.json.User;
import nl.cyradex.kanta.util.AppLogger;

public class RegistrationClient {

    private y httpClient;
    private String baseUrl;

    public RegistrationClient(String baseUrl) {
        // The endpoint paths appended below all start with "/", so one trailing slash is dropped
        // to avoid "//"; for example "base/" becomes "base". Only one slash is removed.
        if (baseUrl.endsWith("/")){
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        httpClient = new y.a().a(30, TimeUnit.SECONDS).c();
        this.baseUrl = baseUrl;
    }

    public User registerUser(User user) {
        AppLogger.debug2("Registering new user");
        try {
            String json = JsonUtil.toJson(user);
            // The user is sent as a JSON body, and the reply body is parsed back into a new User,
            // which is what gets returned.
            ab request = new ab.a().a(ac.a(w.a("application/json"), json)).a(baseUrl + "/users/register").d();
            return JsonUtil.fromJson(httpClient.a(request).b().h().g(), User.class);
        } catch (IOException e) {
            AppLogger.errorWithException("Failed registering user", e);
            // Callers get null on an I/O failure, not an exception.
            return null;
        }
    }

    public boolean registerDevice(Device device) {
        AppLogger.debug2("Registering new device");
        try {
            String json = JsonUtil.toJson(device);
            ab request = new ab.a().a(ac.a(w.a("application/json"), json)).a(baseUrl + "/devices/register").d();
            return httpClient.a(request).b().d();
        } catch (IOException e) {
            AppLogger.errorWithException("Failed registering device", e);
            // An I/O failure is reported as false, the same value returned when the response check
            // fails.
            return false;
        }
    }

    public String retrieveUserCertificate(UUID userId){
        String url = baseUrl + "/users/" + userId + "/certificate";
        AppLogger.debug2("Retrieving user certificate: " + url);
        return fetchCertificate(url);
    }

    public String retrieveDeviceCertificate(UUID deviceId){
        String url = baseUrl + "/devices/" + deviceId + "/certificate";
        AppLogger.debug2("Retrieving device certificate: " + url);
        return fetchCertificate(url);
    }

    private String fetchCertificate(String url) {
        try {
            ab request = new ab.a().a(url).d();
            ad response = httpClient.a(request).b();
            if (response.d()) {
                return response.h().g();
            }
            // This is thrown only to be caught just below, so an unsuccessful status takes the
            // same log-and-return-null path as an I/O error.
            throw new ExecutionException("Certificate request not successfull, statusCode: " + response.c(), null);
        } catch (ExecutionException | IOException e) {
            AppLogger.errorWithException("Error retrieving certificate", e);
            return null;
        }
    }
}
