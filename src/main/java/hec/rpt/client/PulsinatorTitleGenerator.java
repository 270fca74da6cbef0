package hec.rpt.client;

/**
 * Builds window titles: the application title, followed by the subtitle when there is one.
 */
public final class PulsinatorTitleGenerator
{
	private PulsinatorTitleGenerator()
	{
	}

	public static String generateWindowTitle(String subtitle)
	{
		if (subtitle == null || subtitle.trim().isEmpty())
		{
			return PulsinatorConstants.APP_TITLE;
		}
		return PulsinatorConstants.APP_TITLE + " - " + subtitle;
	}
}
