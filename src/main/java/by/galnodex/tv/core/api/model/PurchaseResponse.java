package by.galnodex.tv.core.api.model;

/**
 * Answer to a purchase or auto-renew request: status "OK" or "ERROR".
 */
public class PurchaseResponse {
    public String status;
}
