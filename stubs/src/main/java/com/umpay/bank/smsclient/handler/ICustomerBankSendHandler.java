/*
 * Stand-in for the UMPay SMS gateway client's send-handler interface (called members only).
 */
package com.umpay.bank.smsclient.handler;

import com.umpay.ice.kernel.sms.message.UmDeliverRes;
import com.umpay.ice.kernel.sms.message.UmReportRes;
import com.umpay.ice.kernel.sms.message.UmSubmit;

public interface ICustomerBankSendHandler {

	void handleSendDeliverResponse(UmDeliverRes deliverRes);

	void handleSendReportResponse(UmReportRes reportRes);

	void handleSendSubmitRequest(UmSubmit submit);
}
