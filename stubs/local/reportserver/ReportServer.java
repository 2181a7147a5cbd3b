// Working replacement for the app's bug-report and tips web service, which can't be had here: a small
// HTTP server on loopback, at the address that res/values/push.xml's bug_report_api and tips_api name.
// bug_report.php appends the report (its "message" parameter) to reports.log in the folder the server is
// started with and answers {"result":true}; tips.php answers the tip kept beside this file (tips.json),
// whose image (tip.png, also kept here) it serves under /tips/.
package local.reportserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public final class ReportServer implements Runnable {
    public static final int PORT = 7081;
    /** The data kept in stubs/ (tips.json, tip.png), relative to the project folder the build runs in. */
    public static final File DATA_DIR = new File("stubs/local/reportserver");

    private final ServerSocket serverSocket;
    private final File reportDir;

    private ReportServer(File reportDir) throws IOException {
        this.reportDir = reportDir;
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
    }

    /** Starts serving on loopback; reports are stored in reportDir. */
    public static ReportServer start(File reportDir) throws IOException {
        reportDir.mkdirs();
        ReportServer server = new ReportServer(reportDir);
        Thread thread = new Thread(server, "report-server");
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    /** The file that received reports are appended to. */
    public File getReportFile() {
        return new File(reportDir, "reports.log");
    }

    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "report-server-request").start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null) {
                return;
            }
            int contentLength = 0;
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                    contentLength = Integer.parseInt(line.substring(colon + 1).trim());
                }
            }
            byte[] body = new byte[contentLength];
            for (int read = 0; read < contentLength; ) {
                int n = in.read(body, read, contentLength - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            String[] parts = requestLine.split(" ");
            String target = parts.length > 1 ? parts[1] : "/";
            int question = target.indexOf('?');
            String path = question < 0 ? target : target.substring(0, question);
            Map<String, String> params = new HashMap<String, String>();
            if (question >= 0) {
                parseParams(target.substring(question + 1), params);
            }
            parseParams(new String(body, "UTF-8"), params);

            OutputStream out = socket.getOutputStream();
            if (path.equals("/kk_bug_report/bug_report.php")) {
                String message = params.get("message");
                if (message == null || message.isEmpty()) {
                    respond(out, 200, "application/json", "{\"result\":false}".getBytes("UTF-8"));
                } else {
                    storeReport(message);
                    respond(out, 200, "application/json", "{\"result\":true}".getBytes("UTF-8"));
                }
            } else if (path.equals("/tips/tips.php")) {
                respond(out, 200, "application/json", readFile(new File(DATA_DIR, "tips.json")));
            } else if (path.startsWith("/tips/") && new File(DATA_DIR, path.substring("/tips/".length())).isFile()) {
                respond(out, 200, "image/png", readFile(new File(DATA_DIR, path.substring("/tips/".length()))));
            } else {
                respond(out, 404, "text/plain", "not found".getBytes("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    private synchronized void storeReport(String message) throws IOException {
        FileOutputStream out = new FileOutputStream(getReportFile(), true);
        try {
            out.write(("----- " + new java.util.Date() + "\n" + message + "\n").getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    private static void parseParams(String query, Map<String, String> params) throws IOException {
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(key, value);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return line.toString("UTF-8");
    }

    private static byte[] readFile(File file) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                data.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return data.toByteArray();
    }

    private static void respond(OutputStream out, int status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\n"
                + "Content-Type: " + type + "\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes("UTF-8"));
        out.write(body);
        out.flush();
    }
}
