/*
 * Supplies the JPA-mapped identity, name and timestamps that topology entities share, and defines
 * their equality over id and name.
 */
package me.brilano.dto.baseentities;

import java.time.LocalDateTime;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * Base of the topology entities: a generated id, a name and the creation and update times. Its
 * columns become part of each subclass's table.
 */
@MappedSuperclass
public abstract class BaseEntityTopology {

    /**
     * The database assigns the id through an identity column on insert, so a new entity has a null
     * id until it is saved, and updatable=false leaves the column out of updates.
     */
    @Id
    @Column(name = "id", updatable = false, nullable = false)
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    protected Long id;

    protected String name;

    /**
     * Set to the current time when the object is constructed; for an entity JPA loads, the stored
     * column value then replaces it.
     */
    protected LocalDateTime createdOn = LocalDateTime.now();

    /**
     * Stays null until a caller sets it, because nothing in this class updates it when the entity
     * changes.
     */
    protected LocalDateTime updatedOn;

    public BaseEntityTopology() {
    }

    public BaseEntityTopology(String name) {
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LocalDateTime getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(LocalDateTime createdOn) {
        this.createdOn = createdOn;
    }

    public LocalDateTime getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(LocalDateTime updatedOn) {
        this.updatedOn = updatedOn;
    }

    /**
     * Two topology entities of the same class are equal when their id and name are.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BaseEntityTopology that = (BaseEntityTopology) o;
        // Two unsaved entities with null ids and the same name compare equal, and hashCode changes
        // once the database assigns the id.
        return Objects.equals(id, that.id) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }
}
