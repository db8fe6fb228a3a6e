/*
 * Stand-in for the UMPay SMS gateway client's receive-handler interface (called members only).
 */
package com.umpay.bank.smsclient.handler;

import com.umpay.ice.kernel.sms.message.UmDeliver;
import com.umpay.ice.kernel.sms.message.UmReport;
import com.umpay.ice.kernel.sms.message.UmSubmitRes;

public interface ICustomerBankHandler {

	void handleSubmitResponse(UmSubmitRes res);

	void handleReportRequest(UmReport report);

	void handleDeliverRequest(UmDeliver deliver);
}
