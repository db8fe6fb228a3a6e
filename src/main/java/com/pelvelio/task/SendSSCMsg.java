/*
 * Batches queued messages into length-prefixed frames on one TCP connection and resends any frame
 * whose reply has not arrived. run waits on StartTask.barrier, then loops while flag holds and
 * StartTask.exec is live. Each pass opens the socket if needed and drains up to 99 MsgInfo bodies
 * into one frame of sessionId, '#' and 'body;' entries behind a length header. It records the
 * frame in msgSended and msgTree, writes it with writeAll2, and reads replies with readMsg; each
 * reply's sessionId clears its frame. socket, serverOutput and receiptStr are fields that the
 * write and read methods replace or consume in place, so each call sees the state left by the one
 * before.
 */
package com.pelvelio.task;

import com.pelvelio.base.absImpl.BaseAbs;
import com.pelvelio.db.MsgInfo;
import com.pelvelio.db.SSCTools;
import com.pelvelio.log.LogUtil;
import com.pelvelio.tools.ATUtility;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendSSCMsg extends BaseAbs implements Runnable {
  private static final long selectTimeOut = 3000L;
  /**
   * After more than ATTaskSleepLoopCount passes the run loop sleeps this many milliseconds, so it
   * pauses once every 11 passes.
   */
  private static final long ATTaskSleepTime = 100L;
  private static final int ATTaskSleepLoopCount = 10;

  /**
   * The run loop continues only while this is true.
   */
  private volatile boolean flag = true;

  /**
   * Callers add MsgInfo here; run polls it and drops entries whose msg is null.
   */
  public ConcurrentLinkedQueue<MsgInfo> msgQueue;
  public PrintWriter out = null;
  /**
   * Output stream of the current socket, which run and writeAll2 replace together with the socket.
   */
  private OutputStream serverOutput = null;
  public Socket socket = null;
  public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");

  public String ip = "192.168.0.30";

  /**
   * Holds the sessionId of the latest frame whose text contains ",0,16,"; a reply carrying it
   * makes run call StartTask.sentSSCATIpChangeCallBack.
   */
  public String SSCATIpChangeSessionId = null;

  public int port;
  /**
   * Counts connection attempts; it is post-incremented inside the debug messages.
   */
  public int conSSCTimes = 0;
  /**
   * Holds characters read but not yet taken as a whole frame; it persists across readMsg and
   * readMsgTime calls.
   */
  public StringBuffer receiptStr;
  /**
   * Frames awaiting a reply, keyed by sessionId; removing a key is what marks a frame answered.
   */
  public HashMap<String, MsgInfo> msgSended = null;

  /**
   * Holds the same frames as msgSended for the resend scan; run prunes an entry only when it finds
   * its key gone from msgSended.
   */
  public TreeSet<MsgInfo> msgTree = null;

  /**
   * Only stores settings and allocates the collections; the connection is first opened by run.
   */
  public SendSSCMsg(String ip, int port) throws Exception {
    init(SKIP_Logger);
    this.ip = ip;
    this.port = port;
    msgQueue = new ConcurrentLinkedQueue<MsgInfo>();
    receiptStr = new StringBuffer();
    msgSended = new HashMap<String, MsgInfo>();
    msgTree = new TreeSet<MsgInfo>();
    conSSCTimes = 0;
    SSCATIpChangeSessionId = null;
  }

  @Override
  public void run() {
    MsgInfo mi = null;
    int loopCount = 0;

    try {
      // A broken or interrupted wait is only logged, and the loop starts anyway.
      StartTask.barrier.await();
    } catch (InterruptedException e) {
      error(e);
    } catch (BrokenBarrierException e) {
      error(e);
    }
    try {
      while (flag && StartTask.exec != null && !StartTask.exec.isShutdown()) {
        if (socket == null) {
          try {
            // A failed connect sleeps one second and continues, so nothing is polled until a
            // socket exists.
            socket = new Socket(ip, port);
            serverOutput = socket.getOutputStream();
            debug("con to ssc times " + conSSCTimes++);
          } catch (Exception e) {
            if (socket != null) {
              try {
                socket.close();
              } catch (IOException e1) {
                error(e1);
              }
              socket = null;
            }
            error(e);
            error("SendSSCMsg create socket failed");
            try {
              Thread.sleep(1000);
            } catch (InterruptedException e1) {
              error("sleep death SendSSCMsg run");
              error(e1);
            }
            continue;
          }
        }
        MsgInfo retInfo = null;
        int batchCount = 0;
        int doIt = 0;
        ArrayList<MsgInfo> SSCret = null;
        try {
          StringBuffer queueStr = new StringBuffer();
          // Each pass takes a new sessionId, which keys the batch in msgSended and is matched
          // against reply sessionIds.
          String sessionId = ATUtility.getSessionId();
          queueStr.append(sessionId);
          queueStr.append("#");
          // batch up to 99 queued messages into one frame
          while ((mi = msgQueue.poll()) != null) {
            // Null bodies are skipped and do not count toward the 99 limit.
            if (mi.msg == null) {
              error("Exc null agent msg rev SendSSCMsg");
              continue;
            }
            debug("SendSSCMsg msg poll :" + mi.msg + " phoneNum:" +
                  mi.phoneNum);
            doIt = 1;
            queueStr.append(mi.msg);
            queueStr.append(";");
            batchCount++;
            if (batchCount >= 99) {
              break;
            }
          }

          // When nothing was queued, sending and reading are skipped but the resend scan below
          // still runs.
          if (doIt != 0) {

            String msg = queueStr.toString();
            // The header is added in front of the whole frame; for example, with sessionId "S1"
            // and one body "a", msg is "S1#a;", and its length 5 becomes the header.
            String len = SSCTools.toSSCLenStr(msg.length());
            mi = new MsgInfo();
            mi.sessionId = sessionId;
            mi.msg = len + msg;
            mi.msgLen = len;
            mi.msgBeginTime = System.currentTimeMillis();
            debug("SendSSCMsg.msgSended: sessionId:" + sessionId + " msg:" +
                  mi.msg);

            this.msgSended.put(sessionId, mi);
            msgTree.add(mi);
            if (msg != null && msg.indexOf(",0,16,") != -1) {
              SSCATIpChangeSessionId = mi.sessionId;
              debug("set SSCATIpChangeSessionId " + System.currentTimeMillis());

            }
            // A frame whose write fails stays in msgSended, so the scan below resends it.
            if (!writeAll2(len + msg)) {
              debug("SendSSCMsg field false: sessionId:" + sessionId + " msg:" +
                    msg);
              // continue returns to the top of the outer loop, skipping the reply read, the resend
              // scan and the loopCount step for this pass.
              continue;
            }
            try {
              // receipt check
              SSCret = readMsg(socket, false);
            } catch (Exception e) {
              error(e);
              try {
                if (socket != null) {
                  socket.close();
                  socket = null;
                }

              } catch (Exception e1) {
                error(e1);
              }
              debug("con to ssc read times " + conSSCTimes++);
              // If this reconnect throws, socket is already null, so the catch below closes
              // nothing and the next pass reconnects.
              socket = new Socket(ip, port);
            }
            // SSCret is null when readMsg got no whole frame within its two-second window.
            if (SSCret != null && SSCret.size() > 0) {
              for (int i = 0; i < SSCret.size(); i++) {
                retInfo = SSCret.get(i);
                if (retInfo.sessionId == null ||
                    retInfo.sessionId.length() == 0) {
                  error("vvxc null receipt rev from SSC");
                  continue;
                }
                // A reply clears the frame whose sessionId it carries, which may be an earlier one.
                msgSended.remove(retInfo.sessionId);
                if (SSCATIpChangeSessionId != null &&
                    retInfo.sessionId.equals(SSCATIpChangeSessionId)) {
                  StartTask.sentSSCATIpChangeCallBack();
                }
              }
            }
          }
          Iterator<MsgInfo> it = msgTree.iterator();
          while (it.hasNext()) {
            mi = it.next();
            // Entries with a null sessionId, or whose key a reply has removed, are dropped from
            // the tree here.
            if (mi.sessionId == null || !msgSended.containsKey(mi.sessionId)) {
              it.remove();
              continue;
            }
            // msgTree sorts the newest frame first, so every entry is checked. A resent frame
            // waits another 10 seconds for its receipt.
            if (System.currentTimeMillis() - mi.msgBeginTime <= 10000) {
              continue;
            }
            // mi.msg already carries its length header, so it is written again unchanged.
            if (writeAll2(mi.msg)) {
              mi.msgBeginTime = System.currentTimeMillis();
              debug("10000 no Receipt RESEND msg :" + mi.msg);
            } else
              debug("SendSSCMsg field 2 false: sessionId:" + sessionId +
                    " msg:" + mi.msg);
          }
          loopCount++;
          if (loopCount > ATTaskSleepLoopCount) {
            Thread.currentThread().sleep(ATTaskSleepTime);
            loopCount = 0;
          }
        } catch (Exception e) {
          // Any other failure in a pass closes the socket; the next pass reconnects at the top of
          // the loop.
          error(e);
          if (socket != null) {
            try {
              socket.close();
            } catch (Exception e1) {
              error(e1);
            }
            socket = null;
          }

        }

      }
    } catch (Exception e) {
      // Reaching this handler ends run, and the task stops sending.
      error(e);
      try {
        socket.close();
      } catch (IOException e1) {
        error(e1);
      }
      socket = null;
    }
  }

  /**
   * Writes through the PrintWriter and reconnects when it is null or reports an error. It returns
   * false when the flush of a non-null message fails; a failed reconnect throws instead.
   */
  public boolean writeAll(String msg) throws Exception {
    if (msg == null)
      return false;
    try {
      // checkError also flushes the writer, so a pending write error makes this take the reconnect
      // branch.
      if (out != null && !out.checkError()) {
        out.write(msg);
      } else {
        socket = new Socket(ip, port);
        out = new PrintWriter(socket.getOutputStream(), true);
        out.write(msg);
      }
    } catch (Exception e) {
      error(e);
      socket = new Socket(ip, port);
      out = new PrintWriter(socket.getOutputStream(), true);
      out.write(msg);
    }
    // The writer's auto-flush covers println only.
    out.flush();
    debug("msgToSSC msg:" + msg);
    return !out.checkError();
  }
  /**
   * Writes msg as default-charset bytes to serverOutput, opening a socket first when none is open.
   * On any write error it closes the socket, reconnects once and writes again. It returns false
   * only when that second attempt fails.
   */
  public boolean writeAll2(String msg) throws Exception, IOException {
    if (msg == null)
      return false;
    try {
      if (socket != null && !socket.isClosed()) {
        serverOutput.write(msg.getBytes());
        serverOutput.flush();
      } else {
        socket = null;
        debug("con to ssc times " + conSSCTimes++);
        socket = new Socket(ip, port);
        serverOutput = socket.getOutputStream();
        serverOutput.write(msg.getBytes());
        serverOutput.flush();
      }
    } catch (Exception e) {
      error(e);
      try {
        if (socket != null) {
          socket.close();
          socket = null;
        }

      } catch (Exception e1) {
        error(e1);
      }
      debug("con to ssc times " + conSSCTimes++);
      try {
        socket = new Socket(ip, port);
        serverOutput = socket.getOutputStream();
        serverOutput.write(msg.getBytes());
        serverOutput.flush();
      } catch (Exception e1) {
        error(e1);
        return false;
      }
    }
    return true;
  }
  /**
   * Reads length-prefixed messages from the socket, the first whole one and any others whole with
   * it, optionally answering each with a receipt.
   */
  public ArrayList<MsgInfo> readMsg(Socket socket, boolean needReceipt) throws Exception {
    // The two-second limit counts from the start and is checked between reads; a read that gets
    // nothing for two seconds ends the wait. Returns null when no complete frame arrives.
    long lastReadTime = System.currentTimeMillis();
    long beginTime = System.currentTimeMillis();
    String msgLen = null;
    int allMsgLen = -1;
    byte[] array = new byte[4096];
    ArrayList<MsgInfo> ret = null;
    // The reads and the receipts below use the socket passed in, while writeAll2 writes to the
    // socket field.
    InputStream input = socket.getInputStream();
    socket.setSoTimeout(1000 * 2);
    while ( (System.currentTimeMillis() - lastReadTime) <= 60 * 1000 &&
           (System.currentTimeMillis() - beginTime) <= 1000 * 2) {
      int readCount;
      try {
        readCount = input.read(array);
      }
      catch (SocketTimeoutException e) {
        break;
      }
      if (readCount > 0) {
        String value = new String(array, 0, readCount);
        LogUtil.debug("msgRevSSC msg:" + value, SKIP_Logger);
        receiptStr.append(value);
        String separator = "#";
        // The header is parsed only once '#' is in the buffer, taking the first 8 characters as
        // the length.
        if (msgLen == null && receiptStr.indexOf(separator) >= 0) {
          // the first 8 characters hold the body length
          msgLen = receiptStr.substring(0, 8);
          // For example, a header "00000012" gives allMsgLen 12 + 8 = 20, the frame with its
          // header.
          allMsgLen = Integer.parseInt(msgLen) + 8;
        }

        debug("receiptStr.length()：" + receiptStr.length() + " msgLen:" +
              allMsgLen);
        // Every whole frame read so far is taken, such as the receipts of resent frames that come
        // with the one awaited; bytes after them stay in the shared receiptStr for the next call.
        while (allMsgLen > 0 && receiptStr.length() >= allMsgLen) {
          String SSCline = receiptStr.substring(0, allMsgLen);
          ArrayList<MsgInfo> list = SSCTools.parseSSCMsg(SSCline);

          if (needReceipt) {
            // The receipt is the first parsed entry's sessionId, '#' and its allMsgLen, sent with
            // its own length header.
            String channelReceipt = list.get(0).sessionId + separator + list.get(0).allMsgLen;
            MsgInfo msgInfo = new MsgInfo();
            msgInfo.msg = SSCTools.toSSCLenStr(channelReceipt.length()) + channelReceipt;
            LogUtil.debug("msg receipt:" + msgInfo.msg, SKIP_Logger);
            writeAll2(msgInfo.msg);
          }

          if (ret == null) {
            ret = list;
          }
          else {
            ret.addAll(list);
          }
          receiptStr.delete(0, allMsgLen);
          // When the rest holds no '#', allMsgLen becomes -1 and the inner loop stops until more
          // data comes.
          allMsgLen = receiptStr.indexOf(separator) < 0 ? -1 :
              Integer.parseInt(receiptStr.substring(0, 8)) + 8;
        }
        // The read ends as soon as at least one frame was taken; a partial frame alone keeps
        // reading.
        if (ret != null) {
          break;
        }
        lastReadTime = System.currentTimeMillis();
        continue;
      }
      else if (readCount == 0) {
        Thread.currentThread().sleep(10);
      }
      else if (readCount < 0) {
        // At end of stream it returns what was parsed so far, which may be null.
        break;
      }

    }

    return ret;
  }

  /**
   * Works like readMsg but on the socket field, and it returns every frame parsed, or an empty
   * list. The loop runs while less than longestChkTime has passed since the last data and less
   * than shortestIterval since the start. It sets no socket timeout itself, so one read can block
   * past both limits.
   */
  public ArrayList<MsgInfo> readMsgTime(long longestChkTime, long shortestIterval) throws
      Exception {
    long lastReadTime = System.currentTimeMillis();
    ArrayList<MsgInfo> receiptList;
    long beginTime = System.currentTimeMillis();
    MsgInfo receiptInfo = null;
    String msgLen = null;
    int allMsgLen = -1;
    byte[] array = new byte[4096];
    receiptList = new ArrayList<MsgInfo>();

    InputStream input = socket.getInputStream();
    while ( (System.currentTimeMillis() - lastReadTime) <= longestChkTime &&
           ( (System.currentTimeMillis()) - beginTime) <= shortestIterval) {
      int readCount = input.read(array);
      if (readCount > 0) {
        String value = new String(array, 0, readCount);
        debug("msgRevSSC msg:" + value);
        receiptStr.append(value);
        String separator = "#";
        int separatorIndex = receiptStr.indexOf(separator);
        // The 8-character length header and the session id come before '#', so a '#' before
        // index 8 marks a broken header and the buffer is discarded. Without '#' the header waits
        // for more data.
        if (receiptStr.length() > 0 && separatorIndex >= 0 && separatorIndex < 8) {
          error("receiptStr index of # <8 " + receiptStr.toString());
          receiptStr = new StringBuffer();
        }
        if (msgLen == null && receiptStr.indexOf(separator) >= 0) {
          msgLen = receiptStr.substring(0, 8);
          allMsgLen = Integer.parseInt(msgLen) + 8;
        }

        if (allMsgLen > 0 &&
            receiptStr.length() >= allMsgLen) {
          String SSCline = receiptStr.substring(0, allMsgLen);
          ArrayList<MsgInfo> list = SSCTools.parseSSCMsg(SSCline);
          // The first parsed entry is added first; any extra entries are logged and appended after
          // it.
          receiptInfo = list.remove(0);
          receiptList.add(receiptInfo);
          if (list.size() > 0) {
            error("readReceiptTime size >1 ");
            for (int i = 0; i < list.size(); i++) {
              receiptList.add(list.get(i));
            }
          }

          receiptStr.delete(0, allMsgLen);
          // Clearing msgLen lets the next frame's header be parsed on a later read.
          msgLen = null;
          allMsgLen = 0;
        }
        lastReadTime = System.currentTimeMillis();
        continue;
      }
      else if (readCount == 0) {
        Thread.sleep(50);
      }
      else if (readCount < 0) {
        break;
      }

    }

    return receiptList;
  }

  /**
   * Blocks until one whole frame arrives on the socket field, using a local buffer, so characters
   * read past that frame are discarded. At end of stream it returns the last chunk read, or null
   * if nothing was read.
   */
  public String readAll() throws Exception {
    String launchSSCTaskStr = null;
    byte[] array = new byte[4096];

    InputStream input = socket.getInputStream();
    StringBuffer receiptStr = new StringBuffer();
    int allMsgLen = 0;
    String msgLen = null;
    String value = null;
    for (;;) {
      int readCount = input.read(array);
      if (readCount > 0) {
        value = new String(array, 0, readCount);
        debug("msgRevSSC msg:" + value);
        receiptStr.append(value);
        if (msgLen == null && receiptStr.indexOf("#") >= 0) {

          msgLen = receiptStr.substring(0, 8);
          allMsgLen = Integer.parseInt(msgLen) + 8;
        }

        if (allMsgLen > 0 && receiptStr.length() >= allMsgLen) {
          launchSSCTaskStr = receiptStr.substring(0, allMsgLen);
          receiptStr.delete(0, allMsgLen);
          SSCTools.parseSSCMsg(launchSSCTaskStr);

          break;
        }
      }
      else if (readCount == 0) {
        Thread.sleep(50);
      }
      else {
        return value;
      }

    }

    //判断是否为收条
    if (launchSSCTaskStr.indexOf(",") < 0) {
      // A frame without ',' is treated as a receipt: "00000004S1#5" gives sessionId "S1" and
      // length 5. That length must equal the parsed msgLen of S1's frame; on a mismatch the frame
      // is put back and stays pending.
      try {
        String sessionId = launchSSCTaskStr.substring(8,
            launchSSCTaskStr.indexOf("#"));
        int length = Integer.parseInt(launchSSCTaskStr.substring(launchSSCTaskStr.
            indexOf("#") + 1));
        if (msgSended.containsKey(sessionId)) {
          MsgInfo info = msgSended.remove(sessionId);
          if (Integer.parseInt(info.msgLen) != length) {
            error("Exc msg not equal");
            msgSended.put(sessionId, info);
          }
        }
        else
          error("Exc sessionId:" + sessionId + " with no Msg");
      }
      catch (Exception e) {
        error("msg parse Exc");
        error(e);
      }
    }

    return launchSSCTaskStr;
  }

  /**
   * Parses a sample frame, then prints the text after '!' twice: first without its last character,
   * then in full.
   */
  public static void main(String[] args) {
    String str = "00000045001320342384000000002058#2,527,1,3,,76839060;";
    SSCTools.parseSSCMsg(str);
    String test = "0!2,50002,0,2,1,";
    System.out.println(test.substring(test.indexOf("!") + 1, test.length() - 1));
    System.out.println(test.substring(test.indexOf("!") + 1));

  }

}
