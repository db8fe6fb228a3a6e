/*
 * Receives SMS callbacks from the umpay client and forwards delivered texts into TXTools.
 * handleDeliverRequest wraps the sender's terminal id and the message content in a poll-style JSON
 * envelope, parses it, and passes only the inner value object to TXTools.receiveMsg; submit
 * responses and reports are ignored.
 */
package com.pelvelio.sms;

import atg.taglib.json.util.JSONObject;

import com.umpay.bank.smsclient.handler.CustomerBankHandler;
import com.umpay.bank.smsclient.handler.ICustomerBankHandler;
import com.umpay.ice.kernel.sms.message.UmDeliver;
import com.umpay.ice.kernel.sms.message.UmReport;
import com.umpay.ice.kernel.sms.message.UmSubmitRes;
import com.pelvelio.tools.TXTools;

public class TestRecDemoHandler extends CustomerBankHandler implements ICustomerBankHandler {
    public void handleSubmitResponse(UmSubmitRes res) {
    }

    public void handleReportRequest(UmReport report) {
    }

    public void handleDeliverRequest(UmDeliver deliver) {
        // A null deliver or a missing source terminal id drops the message without any logging.
        if (deliver != null && deliver.getSrcTerminalId() != null)
        try {
            // The terminal id is spliced in unquoted, so it must form a valid JSON value such as a
            // digit string, or parsing throws and the exception is only printed.
            String json = "{ \"retcode\" : 0, \"result\" : [{ \"poll_type\" : \"message\", \"value\" : { \"msg_id\" : 9107, \"from_uin\" : "
                    + deliver.getSrcTerminalId()
                    + ", \"to_uin\" : "
                    + "1000000001"
                    + ", \"msg_id2\" : 931020, \"msg_type\" : 9, \"reply_ip\" : "
                    + "127.0.0.1"
                    + ", \"time\" : 1352682148, \"content\" : [[\"font\", { \"size\" : "
                    + "12, \"color\" : \"000000\", \"style\" : [0, 0, 0], \"name\" : "
                    + "\"宋体\" }], "
                    + JSONObject.quote(new String(deliver.getMsgContent()) + " ") + "] } }]}";
            JSONObject jo = new JSONObject(json);
            // Unwraps result[0].value, so receiveMsg gets from_uin, content and the other fields
            // directly.
            jo = jo.getJSONArray("result").getJSONObject(0).getJSONObject("value");
            TXTools.receiveMsg(jo, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
