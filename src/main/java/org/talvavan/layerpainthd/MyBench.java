/*
 * Measures two timings as rolling averages of the last five samples. One is the span between
 * beginBench and endBench. The other is the interval between successive updateCycle calls, from
 * which a frame rate is derived for a debug string.
 */
package org.talvavan.layerpainthd;

import java.util.ArrayList;

// 描画時間とフレームレートの計測 (デバッグ表示)
public class MyBench
{
	// 実測と外枠、結果
	private ArrayList<Integer> mTimeListBench = new ArrayList<Integer>();
	private ArrayList<Integer> mTimeListCycle = new ArrayList<Integer>();
	private long	mBenchStart = System.currentTimeMillis();
	private long	mBenchTime;
	private	long	mCycleTimeLast = System.currentTimeMillis();
	private	long	mCycleTime;
	private int		mCycleFps;
	public int		cycleFps() {
		return mCycleFps;
	}

	// 平均取得
	private long updateTimeList(ArrayList<Integer> arr, long t)
	{
		arr.add((int)t);
			// Dropping the oldest entry past five keeps the window. The mean uses integer
			// division, so 16, 17, 16, 17 and 18 ms average to 16.
			if(arr.size() > 5) arr.remove(0);
			long avg = 0;
			for(int i = 0; i < arr.size(); i++) avg += arr.get(i);
			return avg / arr.size();
	}

	public void beginBench()
	{
		mBenchStart = System.currentTimeMillis();
	}

	public void endBench()
	{
		long elapsed = System.currentTimeMillis() - mBenchStart;
		mBenchTime = updateTimeList(mTimeListBench, elapsed);
	}

	// サイクル
	public void updateCycle()
	{
		long now = System.currentTimeMillis();
		
		long elapsed = now - mCycleTimeLast;
		mCycleTime = updateTimeList(mTimeListCycle, elapsed);
		// A zero average leaves the previous fps in place; 16 ms gives 1000/16 = 62 fps.
		if (mCycleTime != 0){
			mCycleFps = (int)(1000L / mCycleTime);
		}
		
		
		mCycleTimeLast = now;
	}

	public String getString()
	{
		String bench = String.valueOf(mBenchTime)+" ms ";

		String cycle = String.valueOf(mCycleTime)+" ms "+String.valueOf(cycleFps())+" fps";
		return "CPU: "+bench+" - Draw: "+cycle;
	}

}
