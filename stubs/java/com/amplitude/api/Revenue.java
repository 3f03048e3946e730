// Stand-in for the Amplitude Android SDK: one revenue record, kept in the app.
package com.amplitude.api;

public class Revenue {
    private String productId;
    private String revenueType;
    private int quantity = 1;
    private Double price;

    public Revenue setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public Revenue setRevenueType(String revenueType) {
        this.revenueType = revenueType;
        return this;
    }

    public Revenue setQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    public Revenue setPrice(double price) {
        this.price = price;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public int getQuantity() {
        return quantity;
    }

    public Double getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "Revenue{productId=" + productId + ", type=" + revenueType + ", quantity=" + quantity + ", price=" + price + "}";
    }
}
