// Stand-in for the organisation's IM server that can't be had, doing the real work on this machine: a department of its tree.
package stubserver;

class Department {

	String mId;
	String mName;
	// null for a top-level department
	String mParentId;

	Department(String id, String name, String parentId) {
		mId = id;
		mName = name;
		mParentId = parentId;
	}
}
