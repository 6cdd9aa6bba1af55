/*
 * Stand-in servers for the outside systems this back end calls, in one process: the hospital
 * information system (/his), the Alipay gateway (/alipay), the medical-insurance platform
 * (/insurance) and the insurance front end (/medical). Tests start it in-process on a free port;
 * `Hosts` run as a program serves it on the port given (default 18090).
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public class Hosts {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/his/", new HisHost());
        server.createContext("/alipay/", new AlipayHost());
        server.createContext("/insurance/", new InsuranceHost());
        server.createContext("/medical/", new MedicalHost());
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
        start(port);
        System.out.println("stand-ins listening on 127.0.0.1:" + port);
    }
}
