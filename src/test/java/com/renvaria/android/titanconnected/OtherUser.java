/*
 * Acts as a second user of the server over HTTP. signUp asks for a verification code and posts a
 * multipart registration with a token built from the number and that code, then keeps the returned
 * id. call sends JSON as that user. Both go through send, which reads and parses every reply
 * whatever its status.
 */
package com.renvaria.android.titanconnected;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import server.AppServer;

/**
 * Another user of the server stand-in, whose own phone talks to it the way the app does (a buddy, a
 * user in need): signs up with the code the stand-in texts, then calls paths as that user.
 */
public final class OtherUser {

    public final String id;
    public final String number;
    /**
     * The server that every request of this user goes to; its baseUrl prefixes each path.
     */
    private final AppServer server;

    private OtherUser(AppServer server, String id, String number) {
        this.server = server;
        this.id = id;
        this.number = number;
    }

    /** Signs up a user with this number and name (POST users, proven by the texted code), and a photo if given. */
    public static OtherUser signUp(AppServer server, String number, String name, byte[]... photo) throws IOException {
        // Asks for the number's code before codeSentTo reads it back below; the reply here is
        // parsed but not used.
        send(server, "GET", "phoneNoVerification/" + number, null, null, null);
        // The token is the Base64 of "number:code" in UTF-8, so number 555 with code 1234 encodes
        // "555:1234".
        String auth = Base64.getEncoder().encodeToString((number + ":" + server.codeSentTo(number)).getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream form = new ByteArrayOutputStream();
        form.write(("--b\r\nContent-Disposition: form-data; name=\"registration\"\r\n\r\n{\"name\":\"" + name
                + "\",\"mobileNumber\":\"" + number + "\"}\r\n").getBytes(StandardCharsets.UTF_8));
        // Passing no photo adds no picture part, and each array passed adds its own profilePicture
        // part.
        for (byte[] picture : photo) {
            form.write("--b\r\nContent-Disposition: form-data; name=\"profilePicture\"; filename=\"photo.png\"\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            form.write(picture);
            form.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // The closing delimiter must match boundary=b in the content type sent below.
        form.write("--b--\r\n".getBytes(StandardCharsets.UTF_8));
        JsonObject user = send(server, "POST", "users", "multipart/form-data; boundary=b", auth, form.toByteArray());
        return new OtherUser(server, user.getAsJsonObject("data").get("id").getAsString(), number);
    }

    /** A call as this user (x-clove-user-id); the server's reply. */
    public JsonObject call(String method, String path, String json) {
        try {
            // Passing id as userId makes send add the x-clove-user-id header, and no auth token is
            // sent.
            return send(server, method, path, "application/json", null, json == null ? null : json.getBytes(StandardCharsets.UTF_8), id);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JsonObject send(AppServer server, String method, String path, String type, String auth, byte[] body,
                                   String... userId) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        http.setRequestMethod(method);
        if (auth != null) {
            http.setRequestProperty("x-clove-auth-token", auth);
        }
        // Only the first userId is used. signUp passes none, so its requests carry no user header.
        if (userId.length > 0) {
            http.setRequestProperty("x-clove-user-id", userId[0]);
        }
        if (body != null) {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", type);
            try (OutputStream out = http.getOutputStream()) {
                out.write(body);
            }
        }
        // getInputStream throws on status 400 and above, so error replies are read from the error
        // stream and still parsed.
        InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            reply.write(buffer, 0, n);
        }
        // A reply that is not a JSON object makes getAsJsonObject throw.
        return new JsonParser().parse(reply.toString("UTF-8")).getAsJsonObject();
    }
}
