package novelserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the online novel service, which can't be had here. It serves the API that the app
 * calls (see README) from the plain data files beside it: books.tsv, categories.tsv, tasks.tsv.
 * Accounts live in memory while it runs. Book files are GBK text made from each book's data and
 * served at about 25 KB/s, with Content-Length and Range; covers are one-colour PNGs.
 * Run: java -cp target/test-classes novelserver.NovelServer [port] (default 80, on 127.0.0.1).
 */
public class NovelServer {
    static final String HOST = "http://api.novel-service.example";
    static final int START_COIN = 100;
    static final int RECOMMEND_COUNT = 6;
    private static HttpServer server;

    static class Book {
        int id, category, price, hot;
        String name, author, updateTime, status, info;
        byte[] text;
    }

    static class Account {
        int coin = START_COIN;
        String signDay = "";
        Set<Integer> owned = new HashSet<Integer>();
    }

    final List<Book> books = new ArrayList<Book>();
    final Map<Integer, String> categories = new HashMap<Integer, String>();
    final List<String[]> tasks = new ArrayList<String[]>();
    final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    final AtomicInteger nextUid = new AtomicInteger(1000);

    NovelServer(String dataDir) throws IOException {
        for (String[] f : read(dataDir + "/books.tsv")) {
            Book b = new Book();
            b.id = Integer.parseInt(f[0]);
            b.category = Integer.parseInt(f[1]);
            b.name = f[2];
            b.author = f[3];
            b.price = Integer.parseInt(f[4]);
            b.hot = Integer.parseInt(f[5]);
            b.updateTime = f[6];
            b.status = f[7];
            b.info = f[8];
            b.text = bookText(b);
            books.add(b);
        }
        for (String[] f : read(dataDir + "/categories.tsv")) {
            categories.put(Integer.parseInt(f[0]), f[1]);
        }
        tasks.addAll(read(dataDir + "/tasks.tsv"));
    }

    /** Starts the stand-in once for this process; a second call, or a port already served, does nothing. */
    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        NovelServer novelServer = new NovelServer("stubs/novel-server");
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        } catch (BindException e) {
            return;
        }
        server.createContext("/", novelServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "novel-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Stops serving, as when the service can't be reached; start serves again. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        System.out.println("novel service stand-in on 127.0.0.1:" + (args.length > 0 ? args[0] : "80"));
    }

    private static List<String[]> read(String path) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
            if (!line.isEmpty()) {
                rows.add(line.split("\t"));
            }
        }
        return rows;
    }

    private static final String[] SENTENCES = {
            "%s的故事，要从那一年的秋天说起。", "风从远处吹来，带着一点潮湿的气息。",
            "他停下脚步，回头看了一眼来时的路。", "没有人知道，这一天会改变那么多事情。",
            "她笑了笑，没有回答，只是把窗户推开了一些。", "%s",
            "夜色渐渐深了，灯一盏一盏地亮起来。", "很多年以后，他仍然记得那个下午的阳光。"};

    /** The book's file: its title, author and chapters made from its data, in GBK. */
    static byte[] bookText(Book b) {
        StringBuilder sb = new StringBuilder(b.name + "\n作者：" + b.author + "\n\n");
        int chapters = 20 + b.id * 7 % 30;
        for (int i = 1; i <= chapters; i++) {
            sb.append("第").append(i).append("章\n");
            for (int k = 0; k < 10; k++) {
                sb.append("\u3000\u3000");
                for (int j = 0; j < 3; j++) {
                    String s = SENTENCES[(i * 7 + k * 3 + j + b.id) % SENTENCES.length];
                    sb.append(String.format(s, s.startsWith("%s的") ? b.name : b.info));
                }
                sb.append("\n");
            }
        }
        return sb.toString().getBytes(Charset.forName("GBK"));
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/novel/book/")) {
                serveBook(ex, find(Integer.parseInt(path.replaceAll("\\D", ""))));
            } else if (path.startsWith("/novel/cover/")) {
                byte[] png = cover(find(Integer.parseInt(path.replaceAll("\\D", ""))));
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(200, png.length);
                ex.getResponseBody().write(png);
            } else {
                Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                Map<String, String> json = parseJson(form.getOrDefault("json", "{}"));
                String reply;
                if (path.equals("/novel/uid")) {
                    reply = uid(json);
                } else if (path.equals("/novel/novel_list") || path.equals("/novel/novel_search")) {
                    reply = novelList(json, path.endsWith("search"));
                } else if (path.equals("/novel/task_list")) {
                    reply = taskList(json);
                } else {
                    reply = "{\"code\":404}";
                }
                byte[] body = reply.getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            }
        } catch (IOException e) {
            // the client went away
        } catch (RuntimeException e) {
            ex.sendResponseHeaders(400, -1);
        } finally {
            ex.close();
        }
    }

    private Book find(int id) {
        for (Book b : books) {
            if (b.id == id) {
                return b;
            }
        }
        throw new IllegalArgumentException("no book " + id);
    }

    private Account account(Map<String, String> json) {
        return accounts.computeIfAbsent(json.get("uid"), k -> new Account());
    }

    private boolean hasUid(Map<String, String> json) {
        return json.get("uid") != null && !json.get("uid").isEmpty();
    }

    /** Without uid: registers the device. With uid: today's recommendations. */
    String uid(Map<String, String> json) {
        if (!hasUid(json)) {
            String uid = "u" + nextUid.getAndIncrement();
            accounts.put(uid, new Account());
            return "{\"code\":200,\"uid\":\"" + uid + "\",\"coin\":" + START_COIN + "}";
        }
        final String seed = LocalDate.now() + json.getOrDefault("gender", "m");
        List<Book> picked = new ArrayList<Book>(books);
        picked.sort(Comparator.comparingInt((Book b) -> new Random(seed.hashCode() * 31L + b.id).nextInt()));
        return "{\"code\":200,\"coin\":" + account(json).coin + ",\"recommend\":{\"data\":"
                + toJson(picked.subList(0, RECOMMEND_COUNT)) + "}}";
    }

    /** A page of one category's books (or of a search), sorted as asked; counts is the total. */
    String novelList(Map<String, String> json, boolean search) {
        String keyword = json.getOrDefault("keyword", "");
        String category = json.get("category_id");
        List<Book> found = new ArrayList<Book>();
        for (Book b : books) {
            if (search ? b.name.contains(keyword) || b.author.contains(keyword)
                    : category == null || b.category == Integer.parseInt(category)) {
                found.add(b);
            }
        }
        Comparator<Book> order;
        switch (json.getOrDefault("sort", "hot")) {
            case "price":
                order = Comparator.comparingInt(b -> b.price);
                break;
            case "update":
                order = Comparator.comparing(b -> b.updateTime);
                break;
            case "size":
                order = Comparator.comparingInt(b -> b.text.length);
                break;
            default:
                order = Comparator.comparingInt(b -> b.hot);
                break;
        }
        if ("1".equals(json.get("sort_type"))) {
            order = order.reversed();
        }
        found.sort(order.thenComparingInt(b -> b.id));
        int pageSize = Integer.parseInt(json.getOrDefault("pageSize", "20"));
        int from = Math.min(found.size(), Integer.parseInt(json.getOrDefault("offset", "0")) * pageSize);
        int to = Math.min(found.size(), from + pageSize);
        String coin = hasUid(json) ? ",\"coin\":" + account(json).coin : "";
        return "{\"code\":200,\"counts\":" + found.size() + coin + ",\"novel_list\":" + toJson(found.subList(from, to)) + "}";
    }

    /** The task list and categories; task 3 buys a book, task 1 is the daily sign-in. */
    String taskList(Map<String, String> json) {
        if (!hasUid(json)) {
            return "{\"code\":401}";
        }
        Account account = account(json);
        String taskId = json.get("task_id");
        synchronized (account) {
            if ("3".equals(taskId)) {
                Book b = find(Integer.parseInt(json.get("novel_id")));
                if (!account.owned.contains(b.id)) {
                    if (account.coin < b.price) {
                        return "{\"code\":402,\"coin\":" + account.coin + "}";
                    }
                    account.coin -= b.price;
                    account.owned.add(b.id);
                }
                return "{\"code\":200,\"coin\":" + account.coin + ",\"download\":\"" + HOST + "/novel/book/" + b.id + ".txt\"}";
            }
            if ("1".equals(taskId)) {
                String today = LocalDate.now().toString();
                if (!today.equals(account.signDay)) {
                    account.signDay = today;
                    account.coin += Integer.parseInt(tasks.get(0)[2]);
                }
                return "{\"code\":200,\"coin\":" + account.coin + "}";
            }
        }
        StringBuilder sb = new StringBuilder("{\"code\":200,\"coin\":" + account.coin + ",\"task_list\":[");
        for (String[] t : tasks) {
            sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append("{\"id\":").append(t[0])
                    .append(",\"is_daily\":").append(t[1]).append(",\"pay\":").append(t[2])
                    .append(",\"task\":").append(quote(t[3])).append("}");
        }
        sb.append("],\"category\":[");
        for (Map.Entry<Integer, String> c : categories.entrySet()) {
            int count = 0;
            for (Book b : books) {
                count += b.category == c.getKey() ? 1 : 0;
            }
            sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append("{\"id\":").append(c.getKey())
                    .append(",\"name\":").append(quote(c.getValue())).append(",\"count\":").append(count).append("}");
        }
        return sb.append("]}").toString();
    }

    /** The book file, whole or the asked byte range, sent in 1 KB blocks 40 ms apart. */
    void serveBook(HttpExchange ex, Book b) throws IOException {
        int from = 0;
        int to = b.text.length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=GBK");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (m != null && m.matches()) {
            from = Integer.parseInt(m.group(1));
            if (!m.group(2).isEmpty()) {
                to = Math.min(to, Integer.parseInt(m.group(2)));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + b.text.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.text.length);
            ex.sendResponseHeaders(206, to - from + 1);
        } else {
            ex.sendResponseHeaders(200, b.text.length);
        }
        OutputStream out = ex.getResponseBody();
        for (int p = from; p <= to; p += 1024) {
            out.write(b.text, p, Math.min(1024, to + 1 - p));
            out.flush();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** A 60x80 PNG in one colour, a different colour for each category. */
    static byte[] cover(Book b) throws IOException {
        int[][] colours = {{0x54, 0x6E, 0x7A}, {0x1E, 0x88, 0xE5}, {0x8E, 0x24, 0xAA}, {0xE5, 0x39, 0x35}};
        int[] c = colours[b.category % colours.length];
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 80; y++) {
            raw.write(0);
            for (int x = 0; x < 60; x++) {
                raw.write(c[0]);
                raw.write(c[1]);
                raw.write(c[2]);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buf = new byte[65536];
        byte[] idat = java.util.Arrays.copyOf(buf, deflater.deflate(buf));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream png = new DataOutputStream(bytes);
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, 60, 0, 0, 0, 80, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", idat);
        chunk(png, "IEND", new byte[0]);
        return bytes.toByteArray();
    }

    private static void chunk(DataOutputStream png, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        png.writeInt(data.length);
        png.write(t);
        png.write(data);
        png.writeInt((int) crc.getValue());
    }

    String toJson(List<Book> list) {
        StringBuilder sb = new StringBuilder("[");
        for (Book b : list) {
            sb.append(sb.length() > 1 ? "," : "").append("{\"id\":").append(b.id)
                    .append(",\"name\":").append(quote(b.name)).append(",\"author\":").append(quote(b.author))
                    .append(",\"cover\":").append(quote(HOST + "/novel/cover/" + b.id + ".png"))
                    .append(",\"hot\":").append(b.hot).append(",\"price\":").append(b.price)
                    .append(",\"update_time\":").append(quote(b.updateTime))
                    .append(",\"file_size\":").append(quote((b.text.length + 1023) / 1024 + "KB"))
                    .append(",\"status\":").append(quote(b.status)).append(",\"info\":").append(quote(b.info)).append("}");
        }
        return sb.append("]").toString();
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** The app's requests are flat JSON objects of strings and numbers. */
    static Map<String, String> parseJson(String json) {
        Map<String, String> map = new HashMap<String, String>();
        Matcher m = Pattern.compile("\"([^\"]+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))").matcher(json);
        while (m.find()) {
            map.put(m.group(1), m.group(2) != null ? m.group(2).replaceAll("\\\\(.)", "$1") : m.group(3));
        }
        return map;
    }
}
