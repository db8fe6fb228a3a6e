/*
 * Stand-in for the UMPay SMS gateway client's UmSubmit message (used as a type only).
 */
package com.umpay.ice.kernel.sms.message;

public class UmSubmit {
}
