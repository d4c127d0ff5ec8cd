package net.cynefen.ares.mail.model;

/**
 * One recipient row of the recall screen: the address, its name and the recall status text shown
 * for it (the screens compare that text to decide what a tap does).
 */
public class MailRecall
{
	private String mAddress;
	private String mName;
	private String mStatus;

	public String getAddress()
	{
		return mAddress;
	}

	public void setAddress(String address)
	{
		mAddress = address;
	}

	public String getName()
	{
		return mName;
	}

	public void setName(String name)
	{
		mName = name;
	}

	public String getStatus()
	{
		return mStatus;
	}

	public void setStatus(String status)
	{
		mStatus = status;
	}
}
