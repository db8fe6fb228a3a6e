/*
 * Implements ICustomerBankSendHandler with empty bodies, so deliver responses, report responses
 * and submit requests handed to it are accepted and ignored.
 */
package com.pelvelio.sms;

import com.umpay.bank.smsclient.handler.ICustomerBankSendHandler;
import com.umpay.ice.kernel.sms.message.UmDeliverRes;
import com.umpay.ice.kernel.sms.message.UmReportRes;
import com.umpay.ice.kernel.sms.message.UmSubmit;

public class TestSendDemoHandler implements ICustomerBankSendHandler {
    @Override
    public void handleSendDeliverResponse(UmDeliverRes deliverRes) {
    }

    @Override
    public void handleSendReportResponse(UmReportRes reportRes) {
    }

    @Override
    public void handleSendSubmitRequest(UmSubmit submit) {
    }
}
