/*
 * Calls the registration service over HTTP: it posts users and devices as JSON and fetches
 * certificate text by user or device id. Every failure is logged and turned into null or false
 * rather than an exception. All URLs are built from a base URL with its trailing slash removed.
 */
package nl.cyradex.kanta.connection;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import nl.cyradex.kanta.json.JsonUtil;
import nl.cyradex.kanta.model.json.Device;
import nl.cyradex.kanta.model.json.User;
import nl.cyradex.kanta.util.AppLogger;

public class RegistrationClient {

    private OkHttpClient httpClient;
    private String baseUrl;

    public RegistrationClient(String baseUrl) {
        // Removes one trailing slash so that appended paths do not double it: "api/" becomes
        // "api", giving "api/users/register"; "api//" would still keep one slash.
        if (baseUrl.endsWith("/")){
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        httpClient = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).build();
        this.baseUrl = baseUrl;
    }

    public User registerUser(User user) {
        AppLogger.debug("Registering new user");
        try {
            String json = JsonUtil.toJson(user);
            Request request = new Request.Builder().post(RequestBody.create(MediaType.parse("application/json"), json)).url(baseUrl + "/users/register").build();
            // The body is parsed as a User whatever the HTTP status; null is returned only when an
            // IOException is caught.
            return JsonUtil.fromJson(httpClient.newCall(request).execute().body().string(), User.class);
        } catch (IOException e) {
            AppLogger.errorWithException("Failed registering user", e);
            return null;
        }
    }

    public boolean registerDevice(Device device) {
        AppLogger.debug("Registering new device");
        try {
            String json = JsonUtil.toJson(device);
            Request request = new Request.Builder().post(RequestBody.create(MediaType.parse("application/json"), json)).url(baseUrl + "/devices/register").build();
            // The response is closed by try-with-resources; the result is true only for a 2xx
            // status.
            try (Response response = httpClient.newCall(request).execute()) {
                return response.isSuccessful();
            }
        } catch (IOException e) {
            AppLogger.errorWithException("Failed registering device", e);
            return false;
        }
    }

    public String retrieveUserCertificate(UUID userId){
        String url = baseUrl + "/users/" + userId + "/certificate";
        AppLogger.debug("Retrieving user certificate: " + url);
        return fetchCertificate(url);
    }

    public String retrieveDeviceCertificate(UUID deviceId){
        String url = baseUrl + "/devices/" + deviceId + "/certificate";
        AppLogger.debug("Retrieving device certificate: " + url);
        return fetchCertificate(url);
    }

    /**
     * Returns the body text on a 2xx status; otherwise it closes the response and throws
     * ExecutionException, so non-2xx codes and IO errors share one log-and-return-null path.
     */
    private String fetchCertificate(String url) {
        try {
            Request request = new Request.Builder().url(url).build();
            Response response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                return response.body().string();
            }
            response.close();
            throw new ExecutionException("Certificate request not successfull, statusCode: " + response.code(), null);
        } catch (ExecutionException | IOException e) {
            AppLogger.errorWithException("Error retrieving certificate", e);
            return null;
        }
    }
}
