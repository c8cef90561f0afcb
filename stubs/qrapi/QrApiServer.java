package qrapi;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the online QR image service that the app calls (GET /api.php), which this machine
 * cannot reach. It serves on a loopback port and draws each PNG from its request with ZXing's
 * encoder. The app reaches it as its HTTP proxy (http.proxyHost / http.proxyPort), so a request
 * line may carry the absolute URI; it is read as bytes and decoded as UTF-8.
 */
public class QrApiServer {

    public static void main(String[] args) throws IOException {
        ServerSocket server = serve(Integer.parseInt(args[0]));
        System.out.println("QR API stand-in on http://127.0.0.1:" + server.getLocalPort() + "/api.php");
    }

    /** Binds the port on loopback (0 for a free one) and answers on a thread of its own. */
    public static ServerSocket serve(int port) throws IOException {
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    answer(socket);
                } catch (IOException e) {
                    if (server.isClosed())
                        return;
                }
            }
        }, "qr-api");
        thread.start();
        return server;
    }

    static void answer(Socket socket) throws IOException {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        String requestLine = readLine(in);
        while (readLine(in).length() > 0) {
            // headers are not needed
        }
        String[] parts = requestLine.split(" ");
        String target = parts.length == 3 ? parts[1].replaceFirst("^http://[^/]*", "") : "";
        int query = target.indexOf('?');
        String path = query < 0 ? target : target.substring(0, query);
        OutputStream out = socket.getOutputStream();
        if (!parts[0].equals("GET") || !path.equals("/api.php")) {
            reply(out, "404 Not Found", "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try {
            Map<String, String> params = new HashMap<>();
            for (String pair : target.substring(query + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    params.put(pair.substring(0, eq),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            reply(out, "200 OK", "image/png", png(params));
        } catch (RuntimeException | WriterException e) {
            reply(out, "400 Bad Request", "text/plain", String.valueOf(e.getMessage())
                    .getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Draws the code: w x w px, m px of quiet zone, finder frames in pt and centres in inpt. */
    static byte[] png(Map<String, String> params) throws WriterException, IOException {
        String text = params.get("text");
        if (text == null || text.isEmpty())
            throw new IllegalArgumentException("text is empty");
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        ByteMatrix matrix = Encoder.encode(text, ErrorCorrectionLevel.M, hints).getMatrix();
        int n = matrix.getWidth();
        int w = number(params.get("w"), 300);
        int m = number(params.get("m"), 0);
        if (w - 2 * m < n)
            m = Math.max(0, (w - n) / 2);
        int bg = colour(params.get("bg"), 0xffffff);
        int fg = colour(params.get("fg"), 0x000000);
        int gc = colour(params.get("gc"), fg);
        int pt = colour(params.get("pt"), fg);
        int inpt = colour(params.get("inpt"), fg);
        int inner = w - 2 * m;
        BufferedImage image = new BufferedImage(w, w, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < w; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = bg;
                int row = (y - m) * n / inner, col = (x - m) * n / inner;
                if (y >= m && x >= m && row < n && col < n && matrix.get(col, row) == 1) {
                    int fr = row < 7 ? row : row - (n - 7), fc = col < 7 ? col : col - (n - 7);
                    boolean finder = fr >= 0 && fc >= 0 && fr < 7 && fc < 7 && (row < 7 || col < 7);
                    if (finder)
                        rgb = fr >= 2 && fr <= 4 && fc >= 2 && fc <= 4 ? inpt : pt;
                    else
                        rgb = mix(fg, gc, (x + y) / (2.0 * (w - 1)));
                }
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** The colour a fraction t of the way from a to b, channel by channel. */
    static int mix(int a, int b, double t) {
        int rgb = 0;
        for (int shift = 16; shift >= 0; shift -= 8) {
            int from = a >> shift & 0xff, to = b >> shift & 0xff;
            rgb |= (int) Math.round(from + (to - from) * t) << shift;
        }
        return rgb;
    }

    static int colour(String hex, int fallback) {
        return hex != null && hex.matches("[0-9a-fA-F]{6}") ? Integer.parseInt(hex, 16) : fallback;
    }

    static int number(String value, int fallback) {
        return value != null && value.matches("[0-9]{1,5}") ? Integer.parseInt(value) : fallback;
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0 && b != '\n') {
            if (b != '\r')
                line.write(b);
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    static void reply(OutputStream out, String status, String type, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }
}
