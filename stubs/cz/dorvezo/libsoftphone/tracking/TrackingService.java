// Stand-in for the softphone SDK's tracking service: keeps the data submitted to it, in order.
package cz.dorvezo.libsoftphone.tracking;

import cz.dorvezo.libsoftphone.support.SDKServices;

import java.util.ArrayList;
import java.util.List;

public interface TrackingService
{
	void submitData(Data data);

	/** The tracking service of this process. */
	static TrackingService get()
	{
		return SDKServices.get(Store.class);
	}

	final class Data
	{
		public final TrackingType type;
		public final String value;

		public Data(TrackingType type, String value)
		{
			this.type = type;
			this.value = value;
		}
	}

	class Store implements TrackingService
	{
		public final List<Data> submitted = new ArrayList<>();

		@Override
		public void submitData(Data data)
		{
			submitted.add(data);
		}
	}
}
