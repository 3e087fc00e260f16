/* Part of the UPI library's stand-in (see EasyUpiPayment): the status a UPI app answers with. */
package dev.shreyaspatil.easyupipayment.model;

public enum TransactionStatus {
    SUCCESS, SUBMITTED, FAILURE, UNKNOWN
}
