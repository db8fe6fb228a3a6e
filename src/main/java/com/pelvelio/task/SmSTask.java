/*
 * Builds one static SMS client from the confMapDBConf settings, then keeps a thread that logs a
 * status line once a minute. The constructor creates the client only when smsIp is non-empty and
 * no client exists yet, so later instances reuse the static one. run waits on StartTask.barrier
 * like the other tasks and loops until its sleep is interrupted.
 */
package com.pelvelio.task;

import com.umpay.bank.SMSClient;
import com.pelvelio.base.absImpl.BaseAbs;
import com.pelvelio.db.ConfInfo;
import com.pelvelio.db.TXMsg;
import com.pelvelio.log.LogUtil;
import com.pelvelio.sms.TestRecDemoHandler;
import com.pelvelio.sms.TestSendDemoHandler;

import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmSTask extends BaseAbs implements Runnable {

  public static ConcurrentLinkedQueue<TXMsg> SMSMsgQueue = new ConcurrentLinkedQueue<TXMsg>();
  public static SMSClient smsClient = null;
  public static volatile boolean isCleaningPeerFlag = false;
  public static volatile long befCleanTime = 0;

  public boolean flag;
  public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");

  public SmSTask() {
    this.init(SKIP_Logger);
    this.flag = true;

    if (ConfInfo.confMapDBConf.get("smsIp") != null &&
        ConfInfo.confMapDBConf.get("smsIp").length() > 0 &&
        smsClient == null) {

      // smsPort must parse as an integer, or the constructor throws NumberFormatException; a null
      // smsPort throws too.
      this.smsClient = SMSClient.getInstance( ( ConfInfo.confMapDBConf.get(
          "smsIp")),
                                             Integer.parseInt( ConfInfo.confMapDBConf.
                                                               get(
          "smsPort")),
                                             ConfInfo.confMapDBConf.
                                             get("smsUser"),
                                             ConfInfo.confMapDBConf.
                                             get("smsPassword"),
                                             "cmpp2.0",
                                             1,
                                             new TestRecDemoHandler());
      // The content length of 70 and the split mode set below are the client settings for long
      // texts.
      smsClient.setContentLength(70);

      //设置短信拆分方式.
      smsClient.setSplitMode("Split");
      smsClient.setSendBankHandler(new TestSendDemoHandler());
      // Constructing the client also sends one test SMS, to the smsTestMobile setting when set.
      if (ConfInfo.confMapDBConf.get("smsTestMobile") != null) {
        // The test text is sent only when smsTestMobile is set; a missing setting skips it.
        smsClient.send(ConfInfo.confMapDBConf.get("smsTestMobile"), "测试普通短信");
      }
    }
  }

  public static void main(String[] args) {
  }

  @Override
  public void run() {
    try {
      try {
        StartTask.barrier.await();
      }
      catch (InterruptedException e) {
        error(e);
      }
      catch (BrokenBarrierException e) {
        error(e);
      }

      while (this.flag) {
        // The log line records whether the client was created.
        LogUtil.warn("SmSTask begin " + (smsClient == null) + " ", SKIP_Logger);

        try {
          Thread.sleep(1000 * 60);
        }
        catch (InterruptedException e) {
          error(e);
          // An interrupted sleep clears flag, so the loop ends after this pass.
          this.flag = false;
        }
      }
    }
    catch (Exception e) {
      error(e);
    }
  }
}
