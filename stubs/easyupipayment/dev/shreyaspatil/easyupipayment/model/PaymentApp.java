/* Part of the UPI library's stand-in (see EasyUpiPayment). */
package dev.shreyaspatil.easyupipayment.model;

public enum PaymentApp {
    ALL
}
