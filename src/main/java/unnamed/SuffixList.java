package unnamed;

/**
 * File name extensions of a kind of file.
 */
public final class SuffixList {
	private final String[] suffixes;

	public SuffixList(String[] suffixes) {
		this.suffixes = suffixes;
	}

	public boolean matches(String path) {
		String name = path.toLowerCase();
		for (int i = 0; i < suffixes.length; i++) {
			if (name.endsWith("." + suffixes[i])) {
				return true;
			}
		}
		return false;
	}
}
