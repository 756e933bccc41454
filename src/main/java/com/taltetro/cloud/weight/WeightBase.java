/*
 * Base for weight readers: both readWeight overloads do nothing by default, so subclasses override
 * them and must implement cancel.
 */
package com.taltetro.cloud.weight;

import android.os.Handler;

public abstract class WeightBase {
	
    public  void readWeight(final Handler uiHandler, final WeightFinishBlock block,final String WeightType,
            final String  Com) {
    }
    
	
	public  void readWeight(final Handler uiHandler, final WeightFinishBlock block,final String WeightType,
			final String  Com,boolean flag) {
	}
	
	public abstract void cancel();
	

}
