package net.cynefen.ares.mail.model;

/**
 * Two addresses are equal when their mail addresses are, whatever their names, so a recipient in
 * both To and Cc counts once.
 */
public class MailAddressBean implements MailAddress
{
	private String mName;
	private String mAddress;

	public MailAddressBean(String name, String address)
	{
		mName = name;
		mAddress = address;
	}

	@Override
	public String getName()
	{
		return mName;
	}

	@Override
	public String getAddress()
	{
		return mAddress;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof MailAddress))
			return false;
		String other = ((MailAddress) o).getAddress();
		return mAddress == null ? other == null : mAddress.equalsIgnoreCase(other);
	}

	@Override
	public int hashCode()
	{
		return mAddress == null ? 0 : mAddress.toLowerCase().hashCode();
	}

	@Override
	public String toString()
	{
		return "\"" + mName + "\"<" + mAddress + ">";
	}
}
