/*
 * Represents one node in a tree of departments and members. A node with isParent set is a
 * department whose childNodes hold further departments and members; any other node is a member
 * identified by its email. Tree queries walk up through the parent link (getLevel, isVisible) or
 * down through childNodes (isSelected, getAllChildrenEmail). Callers must therefore keep each
 * child's parent and its entry in the parent's childNodes consistent themselves. Display getters
 * prefer a remark value, then the node's own fields, and setImportant creates that remark on first
 * use.
 */
package com.net.eyou.contactdata.model.eis;

import com.net.eyou.contactdata.model.ContactRemarkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class EISNode {
    private String departmentId;

    private String parentId;

    private String name;
    private String sort;
    private String mailChatName;

    /* 成员头像HASH */
    private String avatarHash;
    /* 成员的联系人头像HASH */
    private String contactAvatarHash;

    private boolean isLeader;

    /**
     * Decides how setExpand, isSelected and fillChildrenMail treat the node, independently of
     * whether childNodes is empty.
     */
    private boolean isParent;
    private boolean isExpand;

    private String email;

    private String phones;

    private ContactRemarkInfo remarkInfo;

    /* 用户是否使用MailChat*/
    private boolean usedMailChat;

    /* 部门/组成员数量*/
    private int totalMemberCount;
    /* 部门名*/
    private String departmentName;
    /* 下级部门/组数量*/
    private int childDepCount;


    /**
     * Null marks the root. Set only through setParent, which does not touch childNodes on either
     * side.
     */
    private EISNode parent;

    /**
     * Starts empty. Leaf tests elsewhere use isParent rather than the size of this list.
     */
    private List<EISNode> childNodes = new ArrayList<EISNode>();
    
    private int sortid;
    private int topid;

    public void setContactAvatarHash(String contactAvatarHash){
        this.contactAvatarHash = contactAvatarHash;
    }

    public String getContactAvatarHash() {
        return contactAvatarHash;
    }

    /**
     * No fallback to another field: without a non-blank remark position this returns null.
     */
    public String getShowPosition(){
        if (remarkInfo != null && !StringUtils.isBlank(remarkInfo.getPosition())){
            return remarkInfo.getPosition();
        } else {
            return null;
        }
    }

    /**
     * Remark name first, then name; mailChatName is returned unchecked, so the result may be blank
     * or null.
     */
    public String getShowName(){
        if (remarkInfo != null && !StringUtils.isBlank(remarkInfo.getName())){
            return remarkInfo.getName();
        } else if(!StringUtils.isBlank(name)) {
            return name;
        } else {
            return mailChatName;
        }
    }

    /**
     * Returns a hash with a suffix, not a full URL, and the contact hash wins over the member's
     * own hash. Example: contactAvatarHash "" and avatarHash "h1" give "h1_small".
     */
    public String getAvatarUrl_S(){
        if (!StringUtils.isBlank(contactAvatarHash)){
           return contactAvatarHash + "_small";
        } else if(!StringUtils.isBlank(avatarHash)) {
           return avatarHash + "_small";
        } else {
            return null;
        }
    }

    public String getAvatarUrl(){
        if (!StringUtils.isBlank(contactAvatarHash)) {
            return contactAvatarHash;
        } else if(!StringUtils.isBlank(avatarHash)) {
            return avatarHash;
        } else {
            return null;
        }
    }

    /**
     * Looks only one level down, and an empty childNodes list returns true.
     */
    public boolean allChildLeafNode(){//表示所有子节点都是叶子节点 - 用户
        for (EISNode childNode : childNodes) {
            if (childNode.isParent()) {
                return false;
            }
        }
        return true;
    }

    /**
     * A node is visible when every ancestor up to the root is expanded; the root is visible
     * whatever its own flag. Example: with the root expanded and department D collapsed, D is
     * visible but D's members are not.
     */
    public boolean isVisible(){
        if (isRoot()) return true;
        return parent.isVisible() && parent.isExpand();
    }

    public int getLevel(){
        // Counts parent links recursively: a root is 0 and its direct children are 1.
        return parent == null? 0 : parent.getLevel() + 1;
    }

    public boolean isRoot(){
        return parent == null;
    }

    public void setParent(EISNode parent){
        this.parent = parent;
    }

    public EISNode getParent() {
        return parent;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getMailChatName() {
        return mailChatName;
    }

    public void setMailChatName(String mailChatName) {
        this.mailChatName = mailChatName;
    }

    public String getAvatarHash() {
        return avatarHash;
    }

    public void setAvatarHash(String avatarHash) {
        this.avatarHash = avatarHash;
    }

    public boolean isLeader() {
        return isLeader;
    }

    public void setLeader(boolean leader) {
        isLeader = leader;
    }

    public boolean isParent() {
        return isParent;
    }

    public void setIsParent(boolean isParent) {
        this.isParent = isParent;
    }

    public boolean isUsedMailChat() {
        return usedMailChat;
    }

    public void setUsedMailChat(boolean usedMailChat) {
        this.usedMailChat = usedMailChat;
    }

    public int getTotalMemberCount() {
        return totalMemberCount;
    }

    public void setTotalMemberCount(int totalMemberCount) {
        this.totalMemberCount = totalMemberCount;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getPhones() {
        return phones;
    }

    public void setPhones(String phones) {
        this.phones = phones;
    }

    public int getChildDepCount() {
        return childDepCount;
    }

    public void setChildDepCount(int childDepCount) {
        this.childDepCount = childDepCount;
    }

    public ContactRemarkInfo getRemarkInfo() {
        return remarkInfo;
    }

    public void setRemarkInfo(ContactRemarkInfo remarkInfo) {
        this.remarkInfo = remarkInfo;
    }

    public boolean isImportant() {
        return remarkInfo != null && remarkInfo.isImportant();
    }

    public void setImportant(boolean isImportant) {
        // Creates the remark on demand so that the flag has somewhere to be stored.
        makeSureRemarkExist();
        this.remarkInfo.setImportant(isImportant);
    }

    /**
     * A new remark takes this node's current email; an existing remark is left as it is.
     */
    private void makeSureRemarkExist() {
        if(remarkInfo == null) {
            remarkInfo = new ContactRemarkInfo();
            remarkInfo.setEmail(getEmail());
        }
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        // Member nodes ignore expand requests, so isExpand stays false for them. setIsParent must
        // be called before setExpand for the flag to take effect.
        if(!isParent()) {
            return;
        }
        isExpand = expand;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public List<EISNode> getChildNodes() {
        return childNodes;
    }

    public void setChildNodes(List<EISNode> childNodes) {
        this.childNodes = childNodes;
    }

    /* 部门节点：所有子节点都已选中才算选中；成员节点：邮箱在已选集合中即选中 */
    public boolean isSelected(Set<String> hadSelectedMailList) {
        // A department is selected only when every child is, checked recursively; a department
        // with no children counts as selected. Example: members a@x and b@x with the set {a@x}
        // give false.
        if (isParent()) {
            if (getChildNodes().size() > 0) {
                for (EISNode node : getChildNodes()) {
                    if (!node.isSelected(hadSelectedMailList)) {
                        return false;
                    }
                }
            }
            return true;
        } else {
            // Members match by exact email string against the set.
            if (hadSelectedMailList.contains(email)) {
                return true;
            } else {
                return false;
            }
        }
    }



    /**
     * Collects member emails depth-first in childNodes order. On a member node it returns a
     * one-item list holding that node's own email, and an empty department gives an empty list.
     * Duplicates reached through different departments are kept.
     */
    public List<String> getAllChildrenEmail(){
        List<String> mails = new ArrayList<>();
        fillChildrenMail(mails);
        return mails;
    }

    private void fillChildrenMail(List<String> mails){
        if (!isParent()){
            mails.add(getEmail());
        } else {
            if (getChildNodes().size() > 0) {
                for (EISNode node : getChildNodes()) {
                    node.fillChildrenMail(mails);
                }
            }
        }
    }

	public int getSortid() {
		return sortid;
	}

	public void setSortid(int sortid) {
		this.sortid = sortid;
	}

	public int getTopid() {
		return topid;
	}

	public void setTopid(int topid) {
		this.topid = topid;
	}

}
