/*
 * Stand-in for the UMPay SMS gateway client's receive-handler base class (called members only).
 */
package com.umpay.bank.smsclient.handler;

public class CustomerBankHandler {
}
