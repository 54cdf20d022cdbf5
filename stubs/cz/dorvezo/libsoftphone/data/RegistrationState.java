// Stand-in for the softphone SDK's account registration states, each with its label.
package cz.dorvezo.libsoftphone.data;

public enum RegistrationState
{
	NotRegistered("Not registered"),
	Registering("Registering"),
	Registered("Registered"),
	Error("Registration error");

	private final String mLabel;

	RegistrationState(String label) { mLabel = label; }

	public String getLabel() { return mLabel; }
}
