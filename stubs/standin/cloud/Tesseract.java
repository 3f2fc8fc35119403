// Part of the AI gateway stand-in: recognition handed on to Debian's tesseract program.
package standin.cloud;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Part of the AI gateway stand-in: hands recognition on to Debian's {@code tesseract} program and
 * reads its TSV output (one row per page, block, paragraph, line and word, with boxes).
 */
final class Tesseract {

    /** A text line or block: its box and, for lines, its words joined by spaces. */
    static final class Box {
        final int left, top, right, bottom;
        final StringBuilder text = new StringBuilder();

        Box(int left, int top, int width, int height) {
            this.left = left;
            this.top = top;
            this.right = left + width;
            this.bottom = top + height;
        }
    }

    /** Lines (level 4) and blocks (level 2) Tesseract found, in reading order. */
    static final class Page {
        final List<Box> lines = new ArrayList<>();
        final List<Box> blocks = new ArrayList<>();
    }

    private static List<String> installed;

    private Tesseract() {
    }

    /** The gateway's language code as Tesseract languages, limited to those installed. */
    static synchronized String languages(String code) throws IOException {
        if (installed == null) {
            String out = run(Arrays.asList("tesseract", "--list-langs"));
            installed = Arrays.asList(out.split("\\s+"));
        }
        boolean chinese = code != null && code.startsWith("zh");
        if (chinese && installed.contains("chi_sim") && installed.contains("eng")) {
            return "chi_sim+eng";
        }
        if (chinese && installed.contains("chi_sim")) {
            return "chi_sim";
        }
        // "zh" requests mixed Chinese and English text; without Chinese data only English is read.
        return "eng";
    }

    static Page read(File image, String languages, String pageSegmentation) throws IOException {
        String tsv = run(Arrays.asList("tesseract", image.getAbsolutePath(), "stdout",
                "-l", languages, "--psm", pageSegmentation, "tsv"));
        Page page = new Page();
        Map<String, Box> lines = new LinkedHashMap<>();
        for (String row : tsv.split("\n")) {
            String[] col = row.split("\t", -1);
            if (col.length < 12 || !col[0].matches("\\d+")) {
                continue;
            }
            int level = Integer.parseInt(col[0]);
            String lineKey = col[2] + "." + col[3] + "." + col[4];
            Box box = new Box(Integer.parseInt(col[6]), Integer.parseInt(col[7]),
                    Integer.parseInt(col[8]), Integer.parseInt(col[9]));
            if (level == 2) {
                page.blocks.add(box);
            } else if (level == 4) {
                lines.put(lineKey, box);
            } else if (level == 5 && !col[11].trim().isEmpty() && lines.containsKey(lineKey)) {
                StringBuilder text = lines.get(lineKey).text;
                text.append(text.length() == 0 ? "" : " ").append(col[11].trim());
            }
        }
        for (Box line : lines.values()) {
            if (line.text.length() > 0) {
                page.lines.add(line);
            }
        }
        return page;
    }

    private static String run(List<String> command) throws IOException {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            in.transferTo(out);
        }
        try {
            if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
                process.destroy();
                throw new IOException("tesseract failed: " + command);
            }
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
