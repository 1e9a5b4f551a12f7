/*
 * Pairs a car type id with its display name; toString returns the name, so a spinner lists names.
 */
package cn.net.prisanex.kehu.model;

public class CarTypeModel {

	private final String id;
	private final String name;

	public CarTypeModel(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return name;
	}
}
