/*
 * Callback receiving a weight reading's error flag, value and message.
 */
package com.taltetro.cloud.weight;

public interface WeightFinishBlock
{
    public void doWork(boolean err, double weight, String errmsg);
}
