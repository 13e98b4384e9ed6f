package org.talvavan.layerpainthd;

import java.util.ArrayList;

// ★ネイティブは別処理のためそのまま
// Benchbox
public class MyBench
{
	// 実測と外枠、結果
	private ArrayList<Integer> mTimeListBench = new ArrayList<Integer>();
	private ArrayList<Integer> mTimeListCycle = new ArrayList<Integer>();
	private long	mBenchTimeTmp = System.currentTimeMillis();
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
			// Keeps only the last 5 samples. The mean uses integer division, so 16,17,16,17,16
			// gives 16.
			if(arr.size() > 5) arr.remove(0);
			long avg = 0;
			for(int i = 0; i < arr.size(); i++) avg += arr.get(i);
			return avg / arr.size();
	}

	public void beginBench()
	{
		mBenchTimeTmp = System.currentTimeMillis();
	}

	public void endBench()
	{
		long hitimel = System.currentTimeMillis() - mBenchTimeTmp;
		mBenchTime = updateTimeList(mTimeListBench, hitimel);
	}

	// サイクル
	public void updateCycle()
	{
		long nowl = System.currentTimeMillis();
		
		long hitimel = nowl - mCycleTimeLast;
		mCycleTime = updateTimeList(mTimeListCycle, hitimel);
		// A zero-ms average would divide by zero, so the old fps is kept. 16 ms gives 1000/16 =
		// 62.
		if (mCycleTime != 0){
			long fps = 1000L / mCycleTime;
			mCycleFps = (int)fps;
		}
		
		
		// Cycle time is measured between consecutive calls.
		mCycleTimeLast = nowl;
	}

	public String getString()
	{
		String bench = String.valueOf(mBenchTime)+" ms ";

		long fps = cycleFps();
		String cycle = String.valueOf(mCycleTime)+" ms "+String.valueOf(fps)+" fps";
		return "CPU: "+bench+" - Draw: "+cycle;
	}

}
