// Stand-in for the Dropbox API server, played at the SDK's transport (the SDK pins Dropbox's own
// certificates, so no HTTPS stand-in can answer it): files/upload and files/download on a folder of
// this machine, with the API's error for a missing file. Set DropboxClientFactory.requestor to it.
package standin;

import com.dropbox.core.http.HttpRequestor;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DropboxStandIn extends HttpRequestor {
    /** The app folder's files, at their Dropbox paths below it. */
    public final File root;

    public DropboxStandIn(File root) {
        this.root = root;
        root.mkdirs();
    }

    @Override
    public Response doGet(String url, Iterable<Header> headers) throws IOException {
        // Every GET fails here, whereas the SDK's own requestors carry it out.
        throw new IOException("no GET endpoint is played: " + url);
    }

    @Override
    public Uploader startPut(String url, Iterable<Header> headers) {
        return startPost(url, headers);
    }

    @Override
    public Uploader startPost(final String url, Iterable<Header> headers) {
        String arg = "{}";
        for (Header header : headers) {
            if (header.getKey().equalsIgnoreCase("Dropbox-API-Arg"))
                arg = header.getValue();
        }
        final JsonObject args = JsonParser.parseString(arg).getAsJsonObject();
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        return new Uploader() {
            public OutputStream getBody() { return body; }
            public void close() { }
            public void abort() { }
            public Response finish() throws IOException {
                // Only upload and download are answered; any other API route gets a 400 here,
                // where Dropbox would serve it.
                return url.endsWith("/2/files/upload") ? store(args, body.toByteArray())
                        : url.endsWith("/2/files/download") ? fetch(args)
                        : json(400, "{\"error_summary\":\"unknown endpoint\"}");
            }
        };
    }

    private File file(String path) {
        return new File(root, path.toLowerCase());
    }

    private Response store(JsonObject args, byte[] content) throws IOException {
        String path = args.get("path").getAsString();
        JsonElement mode = args.get("mode");
        String tag = mode == null ? "add" : mode.isJsonPrimitive() ? mode.getAsString() : mode.getAsJsonObject().get(".tag").getAsString();
        boolean autorename = args.has("autorename") && args.get("autorename").getAsBoolean();
        // Only "add" is checked for an existing file; any other mode, "update" included, simply
        // overwrites, without the rev match Dropbox requires for "update".
        for (int n = 1; tag.equals("add") && file(path).exists(); n++) {
            if (!autorename)
                return json(409, "{\"error_summary\":\"path/conflict/file/\",\"error\":{\".tag\":\"path\","
                        + "\"reason\":{\".tag\":\"conflict\",\"conflict\":{\".tag\":\"file\"}},\"upload_session_id\":\"0\"}}");
            path = args.get("path").getAsString().replaceFirst("(\\.\\w+)?$", " (" + n + ")$1");
        }
        File file = file(path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return json(200, metadata(path, file));
    }

    private Response fetch(JsonObject args) throws IOException {
        String path = args.get("path").getAsString();
        File file = file(path);
        if (!file.isFile())
            return json(409, "{\"error_summary\":\"path/not_found/\",\"error\":{\".tag\":\"path\",\"path\":{\".tag\":\"not_found\"}}}");
        Map<String, List<String>> headers = new HashMap<>();
        headers.put("Content-Type", Collections.singletonList("application/octet-stream"));
        headers.put("Dropbox-API-Result", Collections.singletonList(metadata(path, file)));
        return new Response(200, new ByteArrayInputStream(Files.readAllBytes(file.toPath())), headers);
    }

    private static String metadata(String path, File file) {
        String modified = Instant.ofEpochMilli(file.lastModified()).truncatedTo(ChronoUnit.SECONDS).toString();
        JsonObject meta = new JsonObject();
        meta.addProperty(".tag", "file");
        meta.addProperty("name", file.getName());
        // The id comes from the lowercased path, so it is not the fixed per-file id Dropbox keeps
        // across moves.
        meta.addProperty("id", "id:" + Integer.toHexString(path.toLowerCase().hashCode()));
        meta.addProperty("client_modified", modified);
        meta.addProperty("server_modified", modified);
        meta.addProperty("rev", String.format("%015x", file.lastModified()));
        meta.addProperty("size", file.length());
        meta.addProperty("path_lower", path.toLowerCase());
        meta.addProperty("path_display", path);
        return meta.toString();
    }

    private static Response json(int status, String body) throws IOException {
        return new Response(status, new ByteArrayInputStream(body.getBytes("UTF-8")),
                Collections.singletonMap("Content-Type", Collections.singletonList("application/json")));
    }
}
