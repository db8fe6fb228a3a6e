/*
 * Sets up a non-blocking TCP listener for the AT channel and holds the loop that accepts its
 * connections. The constructor opens a Selector, binds a ServerSocketChannel to the local host
 * address on the given port and registers it for accepts. The inner StartATServ runnable then
 * polls that selector until its flag is cleared, and on exit nulls the outer serverSocket field. A
 * shared static pool of 20 threads and a logger are declared alongside.
 */
package com.pelvelio.task;

import com.pelvelio.base.absImpl.BaseAbs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ATTask extends BaseAbs {
    public Selector selector;

    public ServerSocketChannel serverSocket;
    private static final long selectTimeOut=3000;
    private static final long ATTaskSleepTime=100;
    private static final int ATTaskSleepLoopCount=10;
    
    public String ip; // 本机ip
    public int port; // 本机监听AT渠道的端口
    public String servIp; // zdesk的ip
    public int servPort; // zdesk分配给at渠道的端口

    public static void main(String[] args) {
    }

    public ATTask(String ip, int port, String servIp, int servPort) throws IOException {
        // SKIP_Logger is a static field, so it is already set when the constructor runs and init
        // receives a non-null logger.
        init(SKIP_Logger);
        this.ip = ip;
        this.port = port;
        this.servIp = servIp;
        this.servPort = servPort;
        selector = Selector.open();
        serverSocket = ServerSocketChannel.open();
        // Binds to the address InetAddress.getLocalHost resolves to, not the wildcard address; a
        // port already in use makes bind throw IOException out of the constructor.
        InetSocketAddress isa = new InetSocketAddress(InetAddress
                .getLocalHost(), port);
        serverSocket.socket().bind(isa);
        serverSocket.configureBlocking(false);
        serverSocket.register(selector, SelectionKey.OP_ACCEPT);
    }

    private class StartATServ implements Runnable {
        /**
         * Volatile so another thread can clear it; the loop only sees the change at the top of its
         * next pass, after the current select of up to 3000 ms.
         */
        public volatile boolean flag = true;

        @Override
        public void run() {
            int cnt = 0;
            try {
                while (flag) {
                    if (selector.select(selectTimeOut)>0) {
                        for (Iterator<SelectionKey> it = selector
                                .selectedKeys().iterator(); it.hasNext();) {
                            SelectionKey key = it.next();
                            it.remove();
                            if (key.isAcceptable()) {
                                ServerSocketChannel server = (ServerSocketChannel) key
                                        .channel();
                                SocketChannel channel = server
                                        .accept();
                                channel.configureBlocking(false);
                                channel.register(selector, SelectionKey.OP_READ);
                                channel
                                        .register(selector, SelectionKey.OP_WRITE);
                            } else if (key.isReadable() || key.isWritable()) { 
                            }
                        }
                    }
                    // With cnt > 10 the pause comes on every 11th pass: eleven passes, then a 100
                    // ms sleep and a reset to 0.
                    cnt++;
                    // pause briefly after every few loop passes
                    if (cnt>ATTaskSleepLoopCount){
                        Thread.currentThread().sleep(ATTaskSleepTime);
                        cnt=0;
                    }
                }
            } catch (Exception e) {
                error(e);
            } finally {
                // Runs whether the loop ends by the flag or by an exception, so serverSocket is
                // null afterwards in both cases.
                ATTask.this.serverSocket = null;
            }
        }
    }

    public static final ExecutorService exec = Executors.newFixedThreadPool(20);
    public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");
}
