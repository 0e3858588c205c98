/*
 * Picks the unit price for a quantity from tiered prices, using the tier with the largest minimum
 * that does not exceed the volume.
 */
package com.mellatra.plugin.legalcase;

import android.util.SparseArray;

import com.mellatra.domain.Price;

import java.util.Collections;
import java.util.List;

public class Helper {
    public static float getPrice(List<Price> prices,int volume){
        float price = 0;
        SparseArray<Float> map = getMap(prices);
        // SparseArray keys ascend, so scanning downward finds the highest matching tier; for
        // example, tiers 1→10 and 10→8 give 8 for volume 15, 10 for volume 5, and 0 for volume 0.
        for (int i=map.size()-1;i>=0;i--){
            int v = map.keyAt(i);
            if (volume >= v){
                price=map.valueAt(i);
                break;
            }
        }
        return price;
    }


    private static SparseArray<Float> getMap(List<Price> prices){
        SparseArray<Float> map = new SparseArray<Float>();
        // The caller's list is sorted in place.
        Collections.sort(prices);
        for (Price item:prices){
            map.append(item.getMin(), item.getPrice());
        }
        return map;
    }
}
