/* Part of the UPI library's stand-in (see EasyUpiPayment): a UPI app's answer. */
package dev.shreyaspatil.easyupipayment.model;

public class TransactionDetails {

    private final TransactionStatus transactionStatus;

    public TransactionDetails(TransactionStatus transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    public TransactionStatus getTransactionStatus() {
        return transactionStatus;
    }
}
