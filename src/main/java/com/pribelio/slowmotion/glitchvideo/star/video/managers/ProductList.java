/*
 * The Gson model for JSON with a "products" object that maps product ids to lists of country
 * codes. The field stays null when that key is absent.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.managers;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductList {

    @SerializedName("products")
    private HashMap<String, ArrayList<String>> products;

    HashMap<String, ArrayList<String>> getProducts() {
        return products;
    }
}
