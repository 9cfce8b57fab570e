package base.module;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Makes the messages of the chat protocol and knows its constant sets, which the chat server defines.
 */
public class ProtocolTranscoder {

	private final Map<String, List<String>> constants = new HashMap<>();

	public Protocol newProtocol(String token) {
		return new Protocol(token, this);
	}

	/**
	 * Defines a constant set: the ordinal of a constant is its index.
	 */
	public void defineConstants(String constType, List<String> names) {
		constants.put(constType, names);
	}

	Byte getConstOrdinal(String constType, String constName) {
		List<String> names = constants.get(constType);
		int ordinal = names == null ? -1 : names.indexOf(constName);
		return ordinal < 0 ? null : (byte) ordinal;
	}
}
