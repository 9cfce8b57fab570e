/*
 * Stand-in for the chat site (http://chat.example/...), a host that cannot be reached from here.
 * A local HTTP server that serves the files under stubs/chat.example (its pages and pictures), gives a
 * new session cookie at /cookie, and also answers the requests
 * sent to it as an HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so the
 * chat site's URLs in the code stay as they are.
 * main starts it on the port of http.proxyPort, then runs the main class named in its arguments.
 */
package chatsite;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.UUID;

public class ChatSite {

	static final Path ROOT = Paths.get( "stubs", "chat.example" ).toAbsolutePath();

	public static HttpServer start( int port ) throws IOException {
		HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", port ), 0 );
		server.createContext( "/cookie", exchange -> {
			exchange.getResponseHeaders().add( "Set-Cookie", "chatsession=" + UUID.randomUUID() + "; Path=/" );
			exchange.sendResponseHeaders( 204, -1 );
			exchange.close();
		} );
		server.createContext( "/", exchange -> {
			Path file = ROOT.resolve( "." + exchange.getRequestURI().getPath() ).normalize();
			if ( !file.startsWith( ROOT ) || !Files.isRegularFile( file ) ) {
				exchange.sendResponseHeaders( 404, -1 );
				exchange.close();
				return;
			}
			byte[] body = Files.readAllBytes( file );
			String type = URLConnection.guessContentTypeFromName( file.toString() );
			exchange.getResponseHeaders().set( "Content-Type", type != null ? type : "application/octet-stream" );
			exchange.sendResponseHeaders( 200, body.length );
			try ( OutputStream out = exchange.getResponseBody() ) {
				out.write( body );
			}
		} );
		server.start();
		return server;
	}

	public static void main( String[] args ) throws Exception {
		start( Integer.getInteger( "http.proxyPort", 8089 ) );
		if ( args.length > 0 ) {
			Class.forName( args[0] ).getMethod( "main", String[].class ).invoke( null, (Object) Arrays.copyOfRange( args, 1, args.length ) );
		}
	}
}
