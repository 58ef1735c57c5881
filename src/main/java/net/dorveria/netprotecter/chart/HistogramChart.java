/*
 * Draws a pannable bar chart that compares two series, GPRS and wifi traffic, side by side for
 * each key. The constructor scans both series once, through maxValue, to find the largest value
 * and build a size label for each bar. It then rounds that maximum up to a multiple of 10 to set
 * the vertical scale. draw lays out four gridlines, a legend and the bars. onTouchEvent moves the
 * pan offset po, which every coordinate passes through, and then redraws.
 */
package net.dorveria.netprotecter.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dorveria.netprotecter.manager.ApplicationConstants;

public class HistogramChart extends View {
	/**
	 * Top margin in pixels; the legend sits inside it, and the baseline is the same distance above
	 * the bottom edge.
	 */
	private int top_y = 50;
	private int width = 0;
	private int height = 0;
	private int max_Y = 0;
	private int line_Y2 = 0;
	private int line_Y3 = 0;
    private Paint paintValue1=null,paintValue2=null, paintKey=null,paintXY=null;
    private int histogram_x=0;
    private int stroke_width=0;
    private int[] stroke_widths=new int[]{40,36,32,28,24,20,16,12,10};
    /**
     * Size labels keyed by category, filled by maxValue and drawn above each bar.
     */
    private  Map<String,String>  gprsMaps =new HashMap<String, String>();
    private  Map<String,String>  wifiMaps =new HashMap<String, String>();
    private XgCategorySeries categorySerie1 ;
    private XgCategorySeries categorySerie2 ;
	public HistogramChart(Context context,
			                 XgCategorySeries categorySeries1,
			                 XgCategorySeries categorySeries2)
	{
		super(context);
		paintValue1=new Paint();
		paintValue2=new Paint();
		paintKey=new Paint();
		paintXY=new Paint();
		categorySerie1=categorySeries1;
		categorySerie2=categorySeries2;
		// maxValue needs categorySerie1 to be set first, because it keys both label maps by that
		// series' keys.
		double max_value = maxValue(categorySerie1.getValues(),categorySerie2.getValues());
		// With no traffic the scale falls back to 100, so it is never zero.
		if(max_value==0) max_value=100;
		line_Y1_value=0;
		// Rounds the top of the scale up to a multiple of 10: a maximum of 1234 gives 1234 / 10 *
		// 10 + 10 = 1240, while 1230 stays 1230.
		if(max_value%10==0) 
			line_Y1_value=(long)max_value;
		else
			line_Y1_value=(long)max_value/10*10+10;
		paintKey.setAntiAlias(true);
		paintKey.setColor(Color.BLACK);
		paintKey.setTextSize(20);
		paintXY.setAntiAlias(true);
		paintXY.setColor(Color.WHITE);
		paintXY.setStrokeWidth(1);
	}
	/**
	 * Every drawing coordinate passes through these two methods, so moving po pans the whole
	 * chart.
	 */
	private float NewXValue(float x){
		return po.x+x;
	}
	private float NewYValue(float y){
		return po.y+y;
	}
	@Override
	public void draw(Canvas canvas){
		super.draw(canvas);
		width = getWidth();
		height = getHeight();
		// Four gridlines divide the plot evenly: with a height of 350 they fall at y 50, 133, 216
		// and 300.
		max_Y = height - top_y ;
		line_Y2 =(height - top_y*2)/3 + top_y;
		line_Y3 = (height - top_y*2)/3*2 + top_y;
	    // Pixels per unit of value, chosen so that a value equal to line_Y1_value reaches exactly
	    // the top gridline.
	    proportion=proportion(height - top_y*2,line_Y1_value);
		canvas.drawLine(NewXValue(10), NewYValue(top_y), NewXValue(width), NewYValue(top_y), paintXY);
		canvas.drawLine(NewXValue(10), NewYValue(line_Y2), NewXValue(width), NewYValue(line_Y2), paintXY);
		canvas.drawLine(NewXValue(10), NewYValue(line_Y3), NewXValue(width), NewYValue(line_Y3), paintXY);
		canvas.drawLine(NewXValue(10), NewYValue(max_Y), NewXValue(width), NewYValue(max_Y), paintXY);
		canvas.drawText(categorySerie1.getTitle(), NewXValue(220), NewYValue(20), paintKey);
		paintValue1.setAntiAlias(true);
		paintValue2.setAntiAlias(true);
		paintValue1.setColor(ApplicationConstants.GPRSCOLOR);
		paintValue2.setColor(ApplicationConstants.WIFICOLOR);
		// The bar width is a fixed 30 px whatever the number of categories.
		stroke_width=stroke_width(categorySerie1.getValues().size());
		paintValue1.setStrokeWidth(stroke_width);
		paintValue2.setStrokeWidth(stroke_width);
		canvas.drawText("gprs:", NewXValue(5), NewYValue(20), paintKey);
		canvas.drawLine(NewXValue(55), NewYValue(15), NewXValue(75), NewYValue(15), paintValue1);
		canvas.drawText("wifi:", NewXValue(105), NewYValue(20), paintKey);
		canvas.drawLine(NewXValue(155), NewYValue(15), NewXValue(175), NewYValue(15), paintValue2);
		// Each key gets a 100 px slot: the GPRS bar sits at slot + 30, and the wifi bar one bar
		// width plus 10 px to its right.
		histogram_x=100;
		for(int i=0;i<categorySerie1.getKeys().size();i++)
		{
			// An error on one key is logged, and the remaining keys are still drawn.
			try
			{
				// The bar runs from height minus the scaled value minus top_y down to the baseline
				// max_Y.
				canvas.drawLine(NewXValue(histogram_x*(i+1)+30), NewYValue(height-(int)((Double.parseDouble(categorySerie1.getValues().get(i).toString()))*proportion)-top_y), NewXValue(histogram_x*(i+1)+30), NewYValue(max_Y), paintValue1);
				canvas.drawText(categorySerie1.getKeys().get(i), NewXValue(histogram_x*(i+1)+10), NewYValue(height-20), paintKey);
				canvas.drawText(gprsMaps.get(categorySerie1.getKeys().get(i)), NewXValue(histogram_x*(i+1)+10), NewYValue(height-5-(int)((Double.parseDouble(categorySerie1.getValues().get(i).toString()))*proportion)-top_y), paintKey);
				canvas.drawLine(NewXValue(histogram_x*(i+1)+30+stroke_width+10), NewYValue(height-(int)((Double.parseDouble(categorySerie2.getValues().get(i).toString()))*proportion)-top_y), NewXValue(histogram_x*(i+1)+30+stroke_width+10), NewYValue(max_Y), paintValue2);
				canvas.drawText(wifiMaps.get(categorySerie1.getKeys().get(i)), NewXValue(histogram_x*(i+1)+10+stroke_width+10), NewYValue(height-5-(int)((Double.parseDouble(categorySerie2.getValues().get(i).toString()))*proportion)-top_y), paintKey);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
    /**
     * Last touch position, used to turn each move into a delta.
     */
    int x0=0,y0=0;
    long line_Y1_value=0;
    double proportion=0;
    /**
     * Pan offset added to every drawn coordinate; it starts at the origin.
     */
    Point po = new Point();
	Point pa = new Point(10,10);
	Point pb = new Point(20,40);
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int x = (int)event.getX();
		int y = (int)event.getY();
		switch(action) {
		case MotionEvent.ACTION_DOWN:
			x0 = x;
			y0 = y;
			Log.i("down", "("+x0+","+y0+")");
			break;
		case MotionEvent.ACTION_MOVE:
			// Each move shifts the chart by the distance moved since the previous event, then
			// forces a redraw.
			po.x += (x-x0);
			po.y += (y-y0);
			x0 = x;
			y0 = y;
			Log.i("move", "("+x0+","+y0+")");
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		// Returning true claims the gesture, so move events keep arriving after the down event.
		return true;
	}
	/**
	 * Returns the largest value in either list and, along the way, rebuilds the per-key size
	 * labels in gprsMaps and wifiMaps.
	 */
	private double maxValue(List<Double> list1,List<Double> list2)
	{	
		double maxNum=0;
		int iEmptyCount=0;
		DecimalFormat dcmFmt = new DecimalFormat("0.0");
		gprsMaps.clear();
		wifiMaps.clear();
		if(list1==null&&list2==null)
		{
			maxNum=0;
		}
		else
		{   
			if(null!=list1 && list1.size()==0)
			{
				iEmptyCount+=1;
			}
			if(null!=list2 && list2.size()==0)
			{
				iEmptyCount+=1;
			}
			// When both lists are present and empty, the scan is skipped and the maximum stays 0.
			if(2!=iEmptyCount)
			{
				if(list1.size()>0&&list2.size()>0)
				{
					if(list1.get(0)>=list2.get(0))
					{
						maxNum=list1.get(0);
					}else
					{
						maxNum=list2.get(0);
					}
				}
				else
				{
					if(list1.size()>0)
					{
						maxNum=list1.get(0);
					}
					else
					{
					    maxNum=list2.get(0);	
					}
				}
				if(null==list1)
				{
					list1 = new ArrayList<Double>();
				}
				if(null==list2)
				{
					list2 = new ArrayList<Double>();
				}
				// Walks to the longer list's length, so each list's values get labels even when
				// the lengths differ.
				int iMax = list1.size() > list2.size() ? list1.size():list2.size();
				for (int i = 0; i < iMax; i++) {
					double nValue = 0;
					String strValue = "";
					if (i < list1.size()) {
						nValue = list1.get(i);
						if(nValue>maxNum) maxNum=nValue;
						// Uses the largest unit in which the value exceeds 0.08, with one decimal:
						// 100000 bytes is about 0.095 of 1048576, shown as 0.1M, while 50 bytes
						// stays 50.0b.
						if (nValue / 1073741824.0 > 0.08) {
							double nG = nValue / 1073741824.0;
							strValue = String.valueOf(dcmFmt.format(nG)) + "G";
						} else if (nValue / 1048576.0 > 0.08) {
							double nM = nValue / 1048576.0;
							strValue = String.valueOf(dcmFmt.format(nM)) + "M";
						} else if (nValue / 1024.0 > 0.08) {
							double nK = nValue / 1024.0;
							strValue = String.valueOf(dcmFmt.format(nK)) + "K";
						} else {
							strValue = String.valueOf(nValue) + "b";
						}
						// Both maps use categorySerie1's keys, so wifi value i is labeled under
						// GPRS key i.
						gprsMaps.put(categorySerie1.getKeys().get(i), strValue);
					}
					if (i < list2.size()) {
						nValue = list2.get(i);
						if(nValue>maxNum) maxNum=nValue;
						if (nValue / 1073741824.0 > 0.08) {
							double nG = nValue / 1073741824.0;
							strValue = String.valueOf(dcmFmt.format(nG)) + "G";
						} else if (nValue / 1048576.0 > 0.08) {
							double nM = nValue / 1048576.0;
							strValue = String.valueOf(dcmFmt.format(nM)) + "M";
						} else if (nValue / 1024.0 > 0.08) {
							double nK = nValue / 1024.0;
							strValue = String.valueOf(dcmFmt.format(nK)) + "K";
						} else {
							strValue = String.valueOf(nValue) + "b";
						}
						wifiMaps.put(categorySerie1.getKeys().get(i), strValue);
					}
				}
			}
		}
	    return maxNum;
	}
	private double proportion(int height,long max_value)
	{
		
		// With a plot height of 250 and a scale of 1240, each unit is about 0.2 px.
		return ((double)height)/((double)(max_value));
	}
	private int stroke_width(int size)
	{
		return 30;
	}
}
