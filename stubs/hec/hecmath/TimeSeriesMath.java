/* Stand-in for the outside class hec.hecmath.TimeSeriesMath (library not available): only the members this program calls. */
package hec.hecmath;

import hec.heclib.dss.DSSPathname;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

/**
 * Math on a time series (times in minutes; a daily value is stamped at the end of its day).
 * Missing values are infinite or NaN.
 */
public class TimeSeriesMath extends HecMath
{
	/** statistics of cyclicAnalysis: average, standard deviation, minimum, percentiles, maximum */
	private static final String[] STATISTICS = {"AVER", "SD", "MIN", "05", "10", "25", "50", "75", "90", "95", "MAX"};

	private TimeSeriesContainer _tsc;

	@Override
	public void setData(TimeSeriesContainer tsc) throws HecMathException
	{
		if (tsc == null || tsc.times == null || tsc.values == null)
		{
			throw new HecMathException("No time series data");
		}
		_tsc = tsc;
	}

	@Override
	public Object getData() throws HecMathException
	{
		if (_tsc == null)
		{
			throw new HecMathException("No time series data");
		}
		TimeSeriesContainer copy = (TimeSeriesContainer)_tsc.clone();
		copy.times = _tsc.times.clone();
		copy.values = _tsc.values.clone();
		return copy;
	}

	@Override
	public String getPath()
	{
		return _tsc == null ? "" : _tsc.fullName;
	}

	/** Only ("1DAY", any offset, "AVE"): the average of the values that fall in each day. */
	@Override
	public HecMath transformTimeSeries(String interval, String offset, String function) throws HecMathException
	{
		if (_tsc == null || !"1DAY".equalsIgnoreCase(interval) || !"AVE".equalsIgnoreCase(function))
		{
			throw new HecMathException("Cannot transform to " + interval + " " + function);
		}
		TreeMap<Integer, double[]> sums = new TreeMap<>();
		for (int i = 0; i < _tsc.times.length && i < _tsc.values.length; i++)
		{
			// the day ending at or after the time
			int day = -Math.floorDiv(-_tsc.times[i], 1440) * 1440;
			double[] sum = sums.computeIfAbsent(day, d -> new double[2]);
			if (Double.isFinite(_tsc.values[i]))
			{
				sum[0] += _tsc.values[i];
				sum[1]++;
			}
		}
		if (sums.isEmpty())
		{
			throw new HecMathException("No time series data");
		}
		int first = sums.firstKey();
		int n = (sums.lastKey() - first) / 1440 + 1;
		double[] values = new double[n];
		int[] times = new int[n];
		for (int i = 0; i < n; i++)
		{
			times[i] = first + i * 1440;
			double[] sum = sums.get(times[i]);
			values[i] = sum != null && sum[1] > 0 ? sum[0] / sum[1] : Double.NEGATIVE_INFINITY;
		}
		return result(times, values, null);
	}

	/**
	 * Statistics, day of year by day of year, of the values of all years, laid on the days of the
	 * base year (29 Feb values are left out when the base year has no 29 Feb).
	 * @return one daily series per statistic, in the order AVER, SD, MIN, 05, 10, 25, 50, 75, 90,
	 *  95, MAX; the C part of the path and the parameter name the statistic
	 */
	public HecMath[] cyclicAnalysis(String baseYear) throws HecMathException
	{
		int year;
		try
		{
			year = Integer.parseInt(baseYear.trim());
		}
		catch (NumberFormatException e)
		{
			throw new HecMathException("Invalid base year " + baseYear);
		}
		HecTime t = new HecTime();
		t.setYearMonthDay(year, 1, 1, 1440);
		int first = t.value();
		int days = HecTime.isLeap(year) ? 366 : 365;
		List<List<Double>> byDay = new ArrayList<>();
		for (int i = 0; i < days; i++)
		{
			byDay.add(new ArrayList<>());
		}
		int count = 0;
		for (int i = 0; _tsc != null && i < _tsc.times.length && i < _tsc.values.length; i++)
		{
			t.set(_tsc.times[i]);
			int month = t.month();
			int day = t.day();
			if (Double.isFinite(_tsc.values[i]) && (month != 2 || day != 29 || days == 366))
			{
				t.setYearMonthDay(year, month, day, 1440);
				byDay.get((t.value() - first) / 1440).add(_tsc.values[i]);
				count++;
			}
		}
		if (count == 0)
		{
			throw new HecMathException("No valid data for the cyclic analysis");
		}
		int[] times = new int[days];
		double[][] stats = new double[STATISTICS.length][days];
		for (int d = 0; d < days; d++)
		{
			times[d] = first + d * 1440;
			double[] v = byDay.get(d).stream().mapToDouble(Double::doubleValue).sorted().toArray();
			int n = v.length;
			double mean = Arrays.stream(v).average().orElse(Double.NEGATIVE_INFINITY);
			double squares = Arrays.stream(v).map(x -> (x - mean) * (x - mean)).sum();
			stats[0][d] = mean;
			stats[1][d] = n > 1 ? Math.sqrt(squares / (n - 1)) : Double.NEGATIVE_INFINITY;
			for (int s = 2; s < STATISTICS.length; s++)
			{
				// MIN = 0 %, MAX = 100 %; linear interpolation between the sorted values
				double p = s == 2 ? 0 : s == STATISTICS.length - 1 ? 1 : Integer.parseInt(STATISTICS[s]) / 100.0;
				double pos = p * (n - 1);
				int lo = (int)Math.floor(pos);
				stats[s][d] = n == 0 ? Double.NEGATIVE_INFINITY : v[lo] + (v[Math.min(lo + 1, n - 1)] - v[lo]) * (pos - lo);
			}
		}
		HecMath[] results = new HecMath[STATISTICS.length];
		for (int s = 0; s < STATISTICS.length; s++)
		{
			results[s] = result(times, stats[s], STATISTICS[s]);
		}
		return results;
	}

	/** a daily series described like this one; a statistic names parameter and C part */
	private TimeSeriesMath result(int[] times, double[] values, String statistic) throws HecMathException
	{
		TimeSeriesContainer tsc = (TimeSeriesContainer)_tsc.clone();
		tsc.set(values, Arrays.stream(times).asLongStream().toArray());
		tsc.interval = 1440;
		DSSPathname path = new DSSPathname(_tsc.fullName);
		path.setDPart("");
		path.setEPart("1DAY");
		if (statistic != null)
		{
			path.setCPart(statistic);
			tsc.parameter = statistic;
		}
		tsc.fullName = path.pathname();
		TimeSeriesMath math = new TimeSeriesMath();
		math.setData(tsc);
		return math;
	}
}
