// Stand-in for outside code that can't be had: the network library's FTP client session, as event/SocketClient uses it.
package clients;

import event.SocketClient;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.Charset;

public abstract class ClientSession extends SocketClient {
    public BufferedReader reader;
    public BufferedWriter writer;
    public Charset charset;
    public int replyCode;

    public abstract void getReply() throws IOException;

    public abstract void finishConnect() throws IOException;
}
