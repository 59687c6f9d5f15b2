/*
 * Holds an order as the server sends it: amounts, status, the performance, chosen ticket setting,
 * tickets, seats, address, custom-form answers and applied coupons. Only readed can be changed by
 * client code. Because equals and hashCode use the id alone, an order refreshed from the server
 * matches its older copy in a List or Set.
 */
package com.garrarex.android.entity;

import java.util.List;

/**
 * A ticket order. readed is only kept on the client (the unread dot of unpaid orders). Two orders
 * are equal when their ids are.
 */
public class Order {

    private String id;
    private String status;
    /**
     * price and total come as text while grand_total and coupons_total are doubles; nothing here
     * converts one into the other.
     */
    private String price;
    private int quantity;
    private String total;
    private double grand_total;
    private double coupons_total;
    /**
     * Coupon compares by id, so contains or indexOf on this list matches a coupon with the same id
     * even when it is another object.
     */
    private List<Coupon> coupons;
    private String cellphone;
    private String expired_at;
    private boolean share_coupon;
    private boolean webview_supported;
    private boolean readed;
    private Performance performance;
    private TicketSetting ticket_setting;
    private List<Ticket> tickets;
    private List<String> booked_seats;
    private Address address;
    private OrderCustomInfo order_custom_info;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getTotal() {
        return total;
    }

    public double getGrandTotal() {
        return grand_total;
    }

    public double getCouponsTotal() {
        return coupons_total;
    }

    public List<Coupon> getCoupons() {
        return coupons;
    }

    public String getCellphone() {
        return cellphone;
    }

    public String getExpiredAt() {
        return expired_at;
    }

    public boolean isShareCoupon() {
        return share_coupon;
    }

    public boolean isWebviewSupported() {
        return webview_supported;
    }

    public boolean isReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public Performance getPerformance() {
        return performance;
    }

    public TicketSetting getTicketSetting() {
        return ticket_setting;
    }

    public List<Ticket> getTickets() {
        return tickets;
    }

    public List<String> getBooked_seats() {
        return booked_seats;
    }

    public Address getAddress() {
        return address;
    }

    public OrderCustomInfo getOrderCustomInfo() {
        return order_custom_info;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Order)) {
            return false;
        }
        Order other = (Order) o;
        // Two null ids count as equal; e.g. orders with id "42" and different statuses are equal,
        // while "42" and null are not.
        return id == null ? other.id == null : id.equals(other.id);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: 0 for a null id, so all id-less orders share one bucket.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "Order{" +
                "id='" + id + '\'' +
                ", status='" + status + '\'' +
                ", quantity=" + quantity +
                ", price='" + price + '\'' +
                ", grand_total=" + grand_total +
                '}';
    }

    /**
     * What the buyer entered on the custom-info form: names and values in the same order.
     */
    public static class OrderCustomInfo {

        /**
         * names.get(i) belongs with values.get(i); either list can be null when the key is absent,
         * so check both before pairing.
         */
        private List<String> names;
        private List<String> values;

        public List<String> getNames() {
            return names;
        }

        public List<String> getValues() {
            return values;
        }
    }
}
