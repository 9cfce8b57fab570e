package base.module;

import base.event.IEventToken;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A message of the chat protocol: its token and its fields, which hold numbers, strings, constants (by
 * their ordinal), nested messages and arrays.
 */
public class Protocol implements IEventToken {

	private final String token;
	private final ProtocolTranscoder transcoder;
	private final Map<String, Object> fields = new LinkedHashMap<>();

	Protocol(String token, ProtocolTranscoder transcoder) {
		this.token = token;
		this.transcoder = transcoder;
	}

	public Object getToken() {
		return token;
	}

	public boolean isType(String type) {
		return token.equals(type);
	}

	public Protocol newProtocol(String token) {
		return transcoder.newProtocol(token);
	}

	public Protocol get(String key) {
		return (Protocol) fields.get(key);
	}

	public String getString(String key) {
		return (String) fields.get(key);
	}

	public int getInt(String key) {
		return ((Number) fields.get(key)).intValue();
	}

	public short getShort(String key) {
		return ((Number) fields.get(key)).shortValue();
	}

	public byte getByte(String key) {
		return ((Number) fields.get(key)).byteValue();
	}

	public Vector getArray(String key) {
		return (Vector) fields.get(key);
	}

	/**
	 * @return the ordinal of the constant in the field
	 */
	public byte getConstAsOrdinal(String key) {
		return getByte(key);
	}

	/**
	 * @return the ordinal of the constant of the set, or null if the protocol does not know it
	 */
	public Byte getConstOrdinal(String constType, String constName) {
		return transcoder.getConstOrdinal(constType, constName);
	}

	public void set(String key, Object value) {
		fields.put(key, value);
	}

	public void setString(String key, String value) {
		fields.put(key, value);
	}

	public void setInt(String key, int value) {
		fields.put(key, value);
	}

	public void setShort(String key, int value) {
		fields.put(key, (short) value);
	}

	public void addToArray(String key, Object value) {
		Vector array = getArray(key);
		if (array == null)
			fields.put(key, array = new Vector());
		array.add(value);
	}

	@Override
	public String toString() {
		return token + fields;
	}
}
