/*
 * Names five operation kinds: create, update, delete, get and action.
 */
package me.brilano.dto.constants;

public enum AuditOperation {
	Create,
	Update,
	Delete,
	Get,
	Action;
}
