// Stand-in for the softphone SDK's service resolver: hands a service its dependencies by type.
package cz.dorvezo.ali.sm;

public interface ServiceResolver<T>
{
	<S extends T> S getService(Class<S> type);
}
