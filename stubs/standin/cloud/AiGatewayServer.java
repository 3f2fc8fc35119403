// Stand-in for the OCR SDK's AI gateway (an outside server), on loopback.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Stand-in for the AI gateway the OCR SDK's cloud tasks call, on loopback (TLS). Each service takes
 * {@code {image (Base64), ...}} by POST, answers {@code {code:200, request_id}} and works on the job
 * in the background; {@code <service>-result?request_id=} answers code 1000 while the job is
 * pending, then {@code {code:200, data}}. Requests need a token the identity stand-in issued
 * ({@code token} header), else code 401; an image that does not decode gives code 400.
 * <ul>
 * <li>{@code ai/print-ocr}, {@code ai/handwriting-ocr}: Tesseract reads the image;
 * data {@code {ocr_text, block_list: [{text, position: [l, t, r, b], type}]}}, one block per text line.</li>
 * <li>{@code ai/exbook-questions}: data {@code {questions: [{position}]}}, Tesseract's text blocks.</li>
 * <li>{@code ai/handwriting-erasing}: strokes in coloured ink are whitened, then {@code enhance_color}
 * whitens the light background, {@code enhance_grey} also turns the page grey; data
 * {@code {result_url, image_format, enhance_type}}, the PNG served at {@code results/<id>.png}.</li>
 * </ul>
 * Two settings let a caller watch slow or faulty replies: {@link #resultDelayMs} keeps every job
 * pending that long, {@link #omitRequestId} leaves request_id out of accepted submissions.
 */
public class AiGatewayServer {

    private static final class Job {
        final String service;
        final long readyAt;
        volatile JsonObject data;
        volatile String error;

        Job(String service, long readyAt) {
            this.service = service;
            this.readyAt = readyAt;
        }
    }

    private final Predicate<String> tokenCheck;
    private final Map<String, Job> jobs = new ConcurrentHashMap<>();
    private final Map<String, byte[]> results = new ConcurrentHashMap<>();
    private final ExecutorService workers = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "ai-gateway-worker");
        t.setDaemon(true);
        return t;
    });
    private HttpsServer server;
    private String base;

    public volatile long resultDelayMs = 0;
    public volatile boolean omitRequestId = false;

    /** @param tokenCheck which {@code token} header values are accepted */
    public AiGatewayServer(Predicate<String> tokenCheck) {
        this.tokenCheck = tokenCheck;
    }

    /** Starts on a free loopback port; returns {@code host:port/} for ApiConfig's host settings. */
    public String start() throws Exception {
        server = StandinTls.open();
        for (String service : new String[]{"print-ocr", "handwriting-ocr", "exbook-questions", "handwriting-erasing"}) {
            server.createContext("/ai/" + service, exchange -> submit(exchange, service));
            server.createContext("/ai/" + service + "-result", exchange -> result(exchange, service));
        }
        server.createContext("/results/", this::download);
        server.start();
        String host = "127.0.0.1:" + server.getAddress().getPort() + "/";
        base = "https://" + host;
        return host;
    }

    public void stop() {
        server.stop(0);
        workers.shutdownNow();
    }

    private void submit(HttpExchange exchange, String service) throws IOException {
        JsonObject body = Exchanges.readJson(exchange);
        if (!"POST".equals(exchange.getRequestMethod())) {
            Exchanges.send(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        if (!tokenCheck.test(exchange.getRequestHeaders().getFirst("token"))) {
            Exchanges.sendJson(exchange, Exchanges.reply(401, "invalid token"));
            return;
        }
        BufferedImage image = null;
        try {
            JsonElement encoded = body == null ? null : body.get("image");
            if (encoded != null && !encoded.isJsonNull()) {
                image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(encoded.getAsString())));
            }
        } catch (IllegalArgumentException | IOException e) {
            image = null;
        }
        if (image == null) {
            Exchanges.sendJson(exchange, Exchanges.reply(400, "image is missing or cannot be decoded"));
            return;
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        Job job = new Job(service, System.currentTimeMillis() + resultDelayMs);
        jobs.put(id, job);
        BufferedImage input = image;
        workers.submit(() -> work(job, id, input, body));

        JsonObject reply = Exchanges.reply(200, "success");
        if (!omitRequestId) {
            reply.addProperty("request_id", id);
        }
        Exchanges.sendJson(exchange, reply);
    }

    private void result(HttpExchange exchange, String service) throws IOException {
        Exchanges.readBody(exchange);
        if (!tokenCheck.test(exchange.getRequestHeaders().getFirst("token"))) {
            Exchanges.sendJson(exchange, Exchanges.reply(401, "invalid token"));
            return;
        }
        String id = Exchanges.query(exchange, "request_id");
        Job job = id == null ? null : jobs.get(id);
        if (job == null || !job.service.equals(service)) {
            Exchanges.sendJson(exchange, Exchanges.reply(404, "unknown request_id"));
        } else if (job.error != null) {
            Exchanges.sendJson(exchange, Exchanges.reply(500, job.error));
        } else if (job.data == null || System.currentTimeMillis() < job.readyAt) {
            Exchanges.sendJson(exchange, Exchanges.reply(1000, "processing"));
        } else {
            JsonObject reply = Exchanges.reply(200, "success");
            reply.addProperty("request_id", id);
            reply.add("data", job.data);
            Exchanges.sendJson(exchange, reply);
        }
    }

    private void download(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/results/".length());
        byte[] png = results.get(name);
        if (png == null) {
            Exchanges.send(exchange, 404, "text/plain", new byte[0]);
        } else {
            Exchanges.send(exchange, 200, "image/png", png);
        }
    }

    private static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private void work(Job job, String id, BufferedImage image, JsonObject body) {
        File file = null;
        try {
            if (job.service.equals("handwriting-erasing")) {
                job.data = erase(id, image, text(body, "enhance_type"));
                return;
            }
            file = File.createTempFile("ai-gateway", ".png");
            ImageIO.write(image, "png", file);
            if (job.service.equals("exbook-questions")) {
                job.data = questions(Tesseract.read(file, "eng", "3"));
            } else {
                String textType = text(body, "text_type");
                // Handwriting is read as one uniform block, scene text as sparse text.
                String segmentation = "handwriting".equals(textType) ? "6" : "scene".equals(textType) ? "11" : "3";
                job.data = ocr(Tesseract.read(file, Tesseract.languages(text(body, "language")), segmentation));
            }
        } catch (Exception e) {
            job.error = "processing failed: " + e.getMessage();
        } finally {
            if (file != null) {
                file.delete();
            }
        }
    }

    private static JsonArray position(Tesseract.Box box) {
        JsonArray position = new JsonArray();
        position.add(box.left);
        position.add(box.top);
        position.add(box.right);
        position.add(box.bottom);
        return position;
    }

    private static JsonObject ocr(Tesseract.Page page) {
        StringBuilder fullText = new StringBuilder();
        JsonArray blocks = new JsonArray();
        for (Tesseract.Box line : page.lines) {
            fullText.append(fullText.length() == 0 ? "" : "\n").append(line.text);
            JsonObject block = new JsonObject();
            block.addProperty("text", line.text.toString());
            block.add("position", position(line));
            block.addProperty("type", "text");
            blocks.add(block);
        }
        JsonObject data = new JsonObject();
        data.addProperty("ocr_text", fullText.toString());
        data.add("block_list", blocks);
        return data;
    }

    private static JsonObject questions(Tesseract.Page page) {
        JsonArray questions = new JsonArray();
        for (Tesseract.Box block : page.blocks) {
            JsonObject question = new JsonObject();
            question.add("position", position(block));
            questions.add(question);
        }
        JsonObject data = new JsonObject();
        data.add("questions", questions);
        return data;
    }

    private JsonObject erase(String id, BufferedImage image, String enhanceType) throws IOException {
        int width = image.getWidth();
        int height = image.getHeight();
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        float[] hsb = new float[3];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = image.getRGB(x, y);
                int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
                java.awt.Color.RGBtoHSB(r, g, b, hsb);
                // Handwriting is taken to be the strongly coloured strokes; print stays dark and grey.
                if (hsb[1] > 0.35f && hsb[2] > 0.25f) {
                    r = g = b = 255;
                }
                if ("enhance_grey".equals(enhanceType)) {
                    r = g = b = (r * 299 + g * 587 + b * 114) / 1000;
                }
                if (!"enhance_no".equals(enhanceType) && r > 200 && g > 200 && b > 200) {
                    r = g = b = 255;
                }
                out.setRGB(x, y, (r << 16) | (g << 8) | b);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(out, "png", png);
        results.put(id + ".png", png.toByteArray());

        JsonObject data = new JsonObject();
        data.addProperty("result_url", base + "results/" + id + ".png");
        data.addProperty("image_format", "png");
        data.addProperty("enhance_type", enhanceType);
        return data;
    }
}
