/*
 * Nests Overview, an empty interface with no members, so it acts only as a type marker.
 */
package me.brilano.dto;

public class Views {
	public interface Overview {
	}
}
