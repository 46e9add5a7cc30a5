/*
 * Holds a file's name, address, owning Storage and size, exposed through getters only. Equality
 * and hashing depend on the name alone, so two instances with the same name but different owners,
 * addresses or sizes compare equal and share a hash bucket.
 */
package eu.ol0.framework.storage;

/**
 * Bean class representing a file
 * 
 */
public class StoredFile
{
    private String mName;
    private String address;
    private Storage owner;
    private long size;

    /**
     * Hashes only the name, consistent with equals; a null name gives 31 * 1 + 0 = 31.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mName == null) ? 0 : mName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        StoredFile other = (StoredFile) obj;
        if (mName == null)
        {
            if (other.mName != null)
                return false;
        }
        else if (!mName.equals(other.mName))
            return false;
        return true;
    }

    /**
     * Objects built here report size -1 and have no owner.
     */
    public StoredFile(String name, String address)
    {
        mName = name;
        this.address = address;
        size = -1;
        owner = null;
    }

    /**
     * Leaves address null, so getAddress returns null for objects built this way.
     */
    public StoredFile(Storage owner, String name, long size)
    {
        super();
        this.owner = owner;
        mName = name;
        this.size = size;
    }

    public long getSize()
    {
        return size;
    }

    public String getName()
    {
        return mName;
    }

    public String getAddress()
    {
        return address;
    }
}
