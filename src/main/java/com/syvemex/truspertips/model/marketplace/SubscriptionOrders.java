/*
 * Collects a current shipment order, a list of orders and the next planned order date from one
 * JSON object, building each order with OrderVO.
 */
package com.syvemex.truspertips.model.marketplace;

import java.util.Date;

import java.io.Serializable;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public class SubscriptionOrders implements Serializable {
    private OrderVO currentShipmentOrder;
    private ArrayList<OrderVO> list;
    private Date nextPlannedOrderDate;

    public SubscriptionOrders() {
    }

    public SubscriptionOrders(JSONObject json) {
        if (json == null) {
            return;
        }
        if (json.optJSONObject("currentShipmentOrder") != null) {
            this.currentShipmentOrder = new OrderVO(json.optJSONObject("currentShipmentOrder"));
        }
        JSONArray orders = json.optJSONArray("list");
        if (orders != null) {
            this.list = new ArrayList<>();
            // Every position is passed on, including null for a non-object entry, so list keeps
            // the JSON array's length; a missing array leaves list null.
            for (int i = 0; i < orders.length(); i++) {
                this.list.add(new OrderVO(orders.optJSONObject(i)));
            }
        }
        // A positive millisecond value gives a Date; 0, a negative value or a missing key leaves
        // it null.
        if (json.optLong("nextPlannedOrderDate") > 0) {
            this.nextPlannedOrderDate = new Date(json.optLong("nextPlannedOrderDate"));
        }
    }

    public OrderVO getCurrentShipmentOrder() {
        return currentShipmentOrder;
    }

    public ArrayList<OrderVO> getList() {
        return list;
    }

    public Date getNextPlannedOrderDate() {
        return nextPlannedOrderDate;
    }
}
