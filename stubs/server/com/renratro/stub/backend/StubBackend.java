package com.renratro.stub.backend;

import com.renratro.android.lib.common.configuration.AppConfiguration2;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the app's backend services. Not the real service: one in-process HTTP server on
 * 127.0.0.1:48080, the address that every URL of the app's configuration.properties names. It
 * keeps its state (accounts, tokens, codes, and whatever each part stores per account) in memory.
 * When a parallel run on the same machine holds that port, it takes a free one and points the
 * configuration's URLs at it.
 *
 * Each part adds its endpoints in a file of its own, with a static register() that calls
 * {@link #register(String, HttpHandler)}, and one line under the part's comment in {@link #start()}.
 * A path is matched as a prefix ("/unified/applications/" answers "/unified/applications/42").
 */
public final class StubBackend
{
    public static final int PORT = 48080;
    public static final String BASE_URL = "http://127.0.0.1:" + PORT;

    public static final Gson GSON = new Gson();

    private static final Map<String, HttpHandler> handlers = new ConcurrentHashMap<>();
    private static HttpServer server;

    private StubBackend()
    {
    }

    /**
     * Starts the server once; later calls only point the configuration at it again (see
     * pointConfigurationAtServer).
     */
    public static synchronized void start()
    {
        if (server != null)
        {
            pointConfigurationAtServer();
            return;
        }

        // account library
        UnifiedAccountEndpoints.register();

        // vault core
        PasswordManagerEndpoints.register();

        // account flows
        AccountFlowsEndpoints.register();

        // breach services
        BreachEndpoints.register();

        // email import, analytics, accessibility
        ServicesEndpoints.register();

        server = bind();
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        }));
        for (Map.Entry<String, HttpHandler> e : handlers.entrySet())
        {
            server.createContext(e.getKey(), guarded(e.getValue()));
        }
        server.start();
        pointConfigurationAtServer();
    }

    /**
     * The configured port, or when another run on this machine (a parallel build) holds it, a free
     * one.
     */
    private static HttpServer bind()
    {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try
        {
            try
            {
                return HttpServer.create(new InetSocketAddress(loopback, PORT), 0);
            }
            catch (BindException e)
            {
                return HttpServer.create(new InetSocketAddress(loopback, 0), 0);
            }
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Stand-in backend cannot listen", e);
        }
    }

    /**
     * On a port other than the configured one, points the configuration's URLs of this machine at
     * the server's port. The Application loads configuration.properties again for each test, so
     * this runs on every start() call.
     */
    private static void pointConfigurationAtServer()
    {
        int port = server.getAddress().getPort();
        if (port == PORT) return;
        Properties properties = configuration();
        for (String key : properties.stringPropertyNames())
        {
            String value = properties.getProperty(key);
            if (value.contains("127.0.0.1:" + PORT))
            {
                AppConfiguration2.getInstance().put(key, value.replace("127.0.0.1:" + PORT, "127.0.0.1:" + port));
            }
        }
    }

    /**
     * Adds (or replaces) the handler of a path; works before and after start().
     */
    public static synchronized void register(String path, HttpHandler handler)
    {
        HttpHandler old = handlers.put(path, handler);
        if (server != null)
        {
            if (old != null) server.removeContext(path);
            server.createContext(path, guarded(handler));
        }
    }

    /** A handler that throws answers 500 with the error, instead of leaving the client hanging. */
    private static HttpHandler guarded(HttpHandler handler)
    {
        return exchange -> {
            try
            {
                handler.handle(exchange);
            }
            catch (Exception e)
            {
                send(exchange, 500, "{\"error\":" + GSON.toJson(String.valueOf(e)) + "}");
            }
            finally
            {
                exchange.close();
            }
        };
    }

    /** The request body as text (gzip bodies are unpacked). */
    public static String body(HttpExchange exchange) throws IOException
    {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding")))
        {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
        {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The request body parsed from JSON. */
    public static <T> T json(HttpExchange exchange, Class<T> type) throws IOException
    {
        return GSON.fromJson(body(exchange), type);
    }

    /** Answers with a status and a body: a String goes as it is, anything else as JSON, null as no body. */
    public static void send(HttpExchange exchange, int status, Object body) throws IOException
    {
        byte[] bytes = body == null ? new byte[0] : (body instanceof String ? (String) body : GSON.toJson(body))
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0)
        {
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(bytes);
            }
        }
    }

    /**
     * The path part of a URL in the app's configuration.properties (read from the working
     * directory, the project's root under Maven), cut before a "%s" that the app fills in.
     */
    public static String path(String key)
    {
        String url = configuration().getProperty(key);
        if (url == null) throw new IllegalStateException("configuration.properties has no " + key);
        return URI.create(url.replace("%s", "")).getPath();
    }

    private static Properties configuration()
    {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/configuration.properties"))
        {
            properties.load(in);
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
        return properties;
    }

    /**
     * The account whose unexpired id token the request carries (as X-Renratro-IdToken,
     * Authorization or AuthToken), or null. Its {@code data} map is where each part keeps its
     * per-account state.
     */
    public static Accounts.Account account(HttpExchange exchange)
    {
        for (String name : new String[] { "X-Renratro-IdToken", "Authorization", "AuthToken" })
        {
            String token = exchange.getRequestHeaders().getFirst(name);
            if (token != null && token.startsWith("Bearer ")) token = token.substring(7);
            Accounts.Account account = Accounts.byIdToken(token);
            if (account != null) return account;
        }
        return null;
    }
}
