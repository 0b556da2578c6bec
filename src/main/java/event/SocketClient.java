package event;

import org.apache.commons.net.ftp.FTPReply;

import clients.ClientSession;
import clients.EventfulClient;

import org.apache.commons.net.io.CRLFLineReader;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.EventListener;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;

/* Implements basic functionality common to many TCP clients. */
public abstract class SocketClient {
	/** Default Socket Factory */
	public static final SocketFactory defaultSocketFactory = SocketFactory.getDefault();
	/** Default ServerSocket Factory */
	public static final ServerSocketFactory defaultServerSocketFactory = ServerSocketFactory.getDefault();

	/** The socket used for the connection. */
	public Socket socket;

	public InputStream input;

	public OutputStream output;

	/** Factory used when creating the primary connection. */
	public SocketFactory socketFactory;

	/** Factory used when creating the ServerSocket for active connections. */
	public ServerSocketFactory serverSocketFactory;

	{
		Charset.defaultCharset();
		socket = null;
		input = null;
		output = null;
		// These fields are public, so callers may swap the factories before connect creates the
		// socket.
		socketFactory = defaultSocketFactory;
		serverSocketFactory = defaultServerSocketFactory;
	}

	/**
	 * Resolves the host, connects a new socket to the given port and sets up
	 * the session streams, reader and writer before starting the session.
	 * 
	 * @param host
	 *            The hostname of the remote host.
	 * @param port
	 *            The port to connect to on the remote host.
	 * @exception IOException
	 *                If the connection cannot be opened.
	 */
	public void connect(String host, int port) throws IOException {
		// The host is resolved before any socket exists, so an unknown host throws without opening
		// one.
		InetAddress address = InetAddress.getByName(host);
		socket = socketFactory.createSocket();
		// A timeout of 0 lets connect wait without limit.
		socket.connect(new InetSocketAddress(address, port), 0);
		// This cast throws ClassCastException unless this client is also a ClientSession.
		ClientSession session = (ClientSession) this;
		// A read timeout of 0 makes reads on the streams block without limit.
		session.socket.setSoTimeout(0);
		session.input = session.socket.getInputStream();
		session.output = session.socket.getOutputStream();
		// The reader and writer both encode with the session charset, which must be set before
		// connect runs.
		session.reader = new CRLFLineReader(new InputStreamReader(session.input, session.charset));
		session.writer = new BufferedWriter(new OutputStreamWriter(session.output, session.charset));
		session.getReply();
		// getReply runs a second time only while session.replyCode is still pending.
		if (FTPReply.isPositivePreliminary(session.replyCode)) {
			session.getReply();
		}
		// finishConnect runs last, after the streams are open and the session is initialised.
		session.finishConnect();
	}

	/**
	 * Notify listeners of a reply.
	 * 
	 * @param replyCode
	 *            the reply's code.
	 * @param reply
	 *            the reply's text.
	 */
	public void fireReplyReceived(int replyCode, String reply) {
		// This cast requires the client to also be an EventfulClient.
		EventfulClient client = (EventfulClient) this;
		// No event is built when no listener is registered.
		if (client.events.listeners.listeners.size() > 0) {
			EventSource events = client.events;
			ConnectionEvent event = new ConnectionEvent(events.source, replyCode, reply);
			// Each registered listener must be a ConnectionListener, or the cast throws.
			for (EventListener listener : events.listeners) {
				((ConnectionListener) listener).protocolReplyReceived(event);
			}
		}
	}

	/**
	 * Returns the address of the remote end of the socket.
	 * 
	 * @return The inetAddress the client is connected to.
	 */
	public InetAddress getInetAddress() {
		// Throws NullPointerException if called before connect has assigned socket.
		return socket.getInetAddress();
	}
}
