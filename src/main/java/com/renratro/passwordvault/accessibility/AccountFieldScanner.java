/*
 * Finds the username, password and address-bar fields on a screen from its accessibility tree. The
 * constructor walks the tree depth first and lets inspectNode sort each node into password fields,
 * a single url field, matched username fields and unlabelled candidates. It decides this by
 * checking label text against keyword sets from FeatureFlags. Only after the walk does it fix
 * packageName or url and the account name. resolveCandidates then prunes or promotes fields
 * depending on whether DomainMatcher knows the domain. awaitingInput and pendingNode carry state
 * from one node to the next in walk order.
 */
package com.renratro.passwordvault.accessibility;

import android.content.Context;
import android.content.pm.Signature;
import android.text.InputType;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import com.renratro.passwordvault.FeatureFlags;
import com.renratro.passwordvault.applogin.LoginMatcher;
import com.renratro.passwordvault.util.AppUtils;
import com.renratro.passwordvault.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * AccountFieldScanner scans the accessibility node tree to find the password
 * nodes, the corresponding username node, and other related nodes.
 */
public class AccountFieldScanner
{
    /**
     * Username-like editable fields in walk order, without duplicates; filled during the walk and
     * then adjusted by resolveCandidates.
     */
    private List<AccessibilityNodeInfo> matchedNodes = 
            new ArrayList<AccessibilityNodeInfo>();
    /**
     * Every password field found, in walk order.
     */
    private List<AccessibilityNodeInfo> passwordNodes = 
            new ArrayList<AccessibilityNodeInfo>();
    /**
     * Unlabelled, non-phone editable fields seen while matchedNodes was still empty;
     * resolveCandidates may promote one of them.
     */
    private List<AccessibilityNodeInfo> candidateNodes = 
            new ArrayList<AccessibilityNodeInfo>();
    
    /**
     * recordMatch appends to this list and matchedUsernameProperties in pairs, so entry i of one
     * belongs with entry i of the other (a keyword and CONTENT_DESC or TEXT).
     */
    private List<String> matchedUsernameKeywords = new ArrayList<String>();
    private List<String> matchedUsernameProperties = new ArrayList<String>();

    private Set<String> usernameKeywords;
    private Set<String> excludedKeywords;
    String url;
    private String accountName;
    String packageName;

    private AccessibilityNodeInfo urlNode;
    /**
     * Set when a non-editable node's text or description matches a username keyword, so the next
     * plain editable field is taken as its input. It is cleared by a password, url or phone field,
     * by a matched field, or by later non-empty text that does not match.
     */
    private boolean awaitingInput;
    /**
     * Last plain editable field seen; a following password field moves it into matchedNodes, so a
     * field directly before a password is kept as its username.
     */
    private AccessibilityNodeInfo pendingNode;
    /**
     * Counts keyword labels on non-editable nodes; resolveCandidates needs at least one before
     * promoting a lone candidate.
     */
    private int candidateCount;
    String matchedKeyword;
    
    /**
     * inspectNode calls equals on this value for every node, so it must be set before any scanner
     * is built; nodes from this package are skipped.
     */
    public static String ownPackageName;
    
    public AccountFieldScanner(AccessibilityNodeInfo node, Context context)
    {
        this.usernameKeywords =
            FeatureFlags.getUsernameKeywords();
        this.excludedKeywords =
            FeatureFlags.getExcludedKeywords();
        
        // The walk must run first, because packageName and url below depend on whether a url
        // node was found. resolveCandidates runs last because it reads both.
        walkTree(node);
        
        // Only one of these is set: the package name when no url node exists, the url node's
        // text when one does.
        packageName =
            (this.urlNode != null) ? null : NodeTextUtils.normalize(node.getPackageName());
        url =
            (this.urlNode != null) ? NodeTextUtils.normalize(this.urlNode.getText()) : null;
        // Resolved from packageName or url, exactly one of which is non-null at this point.
        accountName =
            AppUtils.resolveName(context, packageName, url);
            
        resolveCandidates();
    }

    /**
     * Runs once after the walk. On a known domain, a screen with no matched field, exactly one
     * candidate and at least one keyword label gets that candidate as its username field. On any
     * other domain, matched fields are dropped unless a password field was found, so username-only
     * screens are reported only on known domains.
     */
    private void resolveCandidates() {
        boolean knownDomain =
            DomainMatcher.getInstance().isKnownDomain(this.packageName, this.url);
        if (knownDomain) {
            // If there are no previous matched nodes and we found one candidate, resolve that as the login field
            if (!hasMatchedNodes()
                    && this.candidateNodes != null && this.candidateNodes.size() == 1
                    && this.candidateCount >= 1) {
                for (AccessibilityNodeInfo candidateNode : this.candidateNodes) {
                    if (!this.matchedNodes.contains(candidateNode)) {
                        this.matchedNodes.add(candidateNode);
                    }
                }
            }
        } else {
            if (!hasPasswordNodes()) {
                this.matchedNodes.clear();
            }
        }
    
    }

    
    private boolean hasMatchedNodes() {
        return (this.matchedNodes != null && !this.matchedNodes.isEmpty());
    }
    
    /**
     * Promotes pendingNode once and then clears it, so only the field seen just before a password
     * is promoted by that password.
     */
    private void flushPendingNode()
    {
        if (this.pendingNode != null)
        {
            if (!this.matchedNodes.contains(this.pendingNode))
            {
                this.matchedNodes.add(this.pendingNode);
            }
            this.pendingNode = null;
        }
    }

    public String getUrl()
    {
        return this.url;
    }

    public String getMatchedKeyword()
    {
        return this.matchedKeyword;
    }

    public List<AccessibilityNodeInfo> getMatchedNodes()
    {
        return this.matchedNodes;
    }

    /**
     * Returns "" when nothing was recorded, otherwise the list's toString form such as [a, b].
     */
    public String getMatchedUsernameKeywords() {
        return 
            (this.matchedUsernameKeywords == null || this.matchedUsernameKeywords.isEmpty())
            ? "" 
            : this.matchedUsernameKeywords.toString();
    }
    
    public String getMatchedUsernameProperties() {
        return 
            (this.matchedUsernameProperties == null || this.matchedUsernameProperties.isEmpty())
            ? "" 
            : this.matchedUsernameProperties.toString();
    }
    
    protected boolean hasPasswordNodes()
    {
        return (this.passwordNodes != null && !this.passwordNodes.isEmpty());
    }
    
    /**
     * True when a password or username field was found, or when the url contains login in any
     * case; the keyword check also stores matchedKeyword as a side effect.
     */
    public boolean hasDetectedLogin() {
        return (hasPasswordNodes() || hasMatchedNodes() || matchKeyword("login")) ;
    }

    /**
     * The tree walk has already happened in the constructor; this only starts a ScanThread given
     * this scanner.
     */
    public void scan()
    {
        new ScanThread(this).start();
    }



    /**
     * Classifies one node while reading and updating awaitingInput, pendingNode and
     * candidateCount, so the result for a node depends on the nodes inspected before it in walk
     * order.
     */
    private void inspectNode(AccessibilityNodeInfo curr)
    {
        // Null children and this app's own nodes are ignored and change no state.
        if (curr == null || ownPackageName.equals(curr.getPackageName())) {
            return;
        }

        if (!curr.isEditable())
        {
            // If not editable, then this may be a label
            if (isLabelMatch(curr)) {
                this.awaitingInput = true;
                this.candidateCount++;
            } else {
                // Any other non-empty text after a label cancels the wait, so a label only binds
                // to an editable field that follows it with no text in between.
                if (this.awaitingInput == true && curr.getText() != null && curr.getText().length() > 0) {
                    this.awaitingInput = false;
                }
            }
        } else {
            // This is an editable field
            if (curr.isPassword()) {
                // Flushing before adding the password ties the preceding plain field to this
                // password field.
                flushPendingNode();
                this.passwordNodes.add(curr);
                this.awaitingInput = false;
            } else if (NodeTextUtils.isUrlField(curr))
            {
                // The first url field in walk order wins.
                if (this.urlNode == null)
                {
                    this.urlNode = curr;
                }
                this.awaitingInput = false;
            } else {
                // Fields whose input type equals TYPE_CLASS_PHONE exactly are never username
                // fields, never become pendingNode, and cancel a pending label.
                if (curr.getInputType() != InputType.TYPE_CLASS_PHONE) {
                    // A field matches if a preceding label is pending, or if its own text or
                    // description, or that of the node labelling it, contains a username keyword.
                    if (this.awaitingInput || isLabelMatch(curr) || isLabelMatch(curr.getLabeledBy())) {
                        if (!this.matchedNodes.contains(curr)) {
                            this.matchedNodes.add(curr);
                        }
                        this.awaitingInput = false;
                    } else if (this.matchedNodes.isEmpty() && !this.candidateNodes.contains(curr)) {
                        // Unlabelled field: keep it as a candidate while nothing has matched yet
                        this.candidateNodes.add(curr);
                    }
                    // Set for matched and unmatched fields alike, so the last plain field before a
                    // password is the one flushed.
                    this.pendingNode = curr;
                } else {
                    this.awaitingInput = false;
                }
            }
        }
    }
    

    /**
     * Walks in depth-first pre-order using a singly linked work list. Each node's children are
     * spliced in right after it, in child order, so they are visited before the node's later
     * siblings. For example, root R with children A and B, where A has child C, is visited R, A,
     * C, B.
     */
    private void walkTree(AccessibilityNodeInfo node)
    {
        Node nodeList = new Node(node, 0, null);

        Node curr = nodeList;
        while (curr != null)
        {
            AccessibilityNodeInfo candidate = curr.info;
            
            inspectNode(candidate);

            // Nodes at depth 19 are inspected, but their children are not queued, so at most 20
            // levels (depths 0 to 19) are visited.
            int nextDepth = curr.depth + 1;
            // Prevent from walking too far.
            if (candidate != null && nextDepth < 20)
            {
                // Add all the children
                Node temp = curr;
                for (int i = 0, len = candidate.getChildCount(); i < len; i++)
                {
                    AccessibilityNodeInfo child = candidate.getChild(i);
                    // temp advances so the next child goes after this one, which keeps child
                    // order; the old successor stays at the end of the chain.
                    Node nodeChild = new Node(child, nextDepth, temp.next);
                    temp.next = nodeChild;
                    temp = nodeChild;
                }
            }
            curr = curr.next;
        }
    }
    
    /**
     * Case-insensitive substring test on url. Callers pass the keyword in lower case.
     */
    private boolean matchKeyword(String keyword)
    {
        // A null url matches nothing and leaves matchedKeyword unchanged.
        boolean matched =
            (this.url != null && this.url.toLowerCase().contains(keyword));
        if (matched)
        {
            this.matchedKeyword = keyword;
        }
        return matched;
    }

    public List<AccessibilityNodeInfo> getPasswordNodes()
    {
        return this.passwordNodes;
    }

    /**
     * Work-list entry: a tree node, its depth from the root (the root is 0) and the next entry to
     * visit.
     */
    private static class Node
    {
        private AccessibilityNodeInfo info;
        private int depth;
        private Node next;

        private Node(AccessibilityNodeInfo info, int depth, Node next)
        {
            this.info = info;
            this.depth = depth;
            this.next = next;
        }
    }

    /**
     * String.valueOf turns a null description or text into the string "null", which is then tested
     * like any other text.
     */
    private boolean isLabelMatch(AccessibilityNodeInfo node)
    {
        return (node != null && 
            (isSensitiveField(String.valueOf(node.getContentDescription()), "CONTENT_DESC") ||
                isSensitiveField(String.valueOf(node.getText()), "TEXT")));
    }
    
    /**
     * Keeps only letters and digits, so "User-Name:" becomes "UserName", which the caller
     * lower-cases to "username".
     */
    private String alphanumericOnly(String text)
    {
        char[] chars = text.toCharArray();
        int len = chars.length;
        
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++)
        {
            char ch = chars[i];
            if (Character.isLetterOrDigit(ch))
            {
                sb.append(ch);
            }
        }
        return sb.toString();
    }
    
    public String getPackageName()
    {
        return this.packageName;
    }
    
    /**
     * TextUtils.equals also treats two nulls as equal.
     */
    public boolean isAccountName(String fieldText)
    {
        return TextUtils.equals(fieldText, this.accountName);
    }
    
    /**
     * Rejects empty or long text, then matches the stripped, lower-cased text by substring against
     * the username keywords and then the excluded keywords. For example, "E-mail address" becomes
     * "emailaddress", which a keyword such as email would match.
     */
    private boolean isSensitiveField(String fieldText, String property)
    {
        if (TextUtils.isEmpty(fieldText))
        {
            return false;
        }
        
        // Ignore long text.
        if (StringUtils.countWords(fieldText, 6) == 6)
        {
            return false;
        }
        // Strip-out special characters and spaces.
        fieldText = alphanumericOnly(fieldText).toLowerCase();
        
        // Only the first username keyword found is recorded, even if the excluded check then
        // rejects the text. The excluded check passes a null property, so it records nothing.
        return (containsKeyword(fieldText, this.usernameKeywords, property) && 
                !containsKeyword(fieldText, this.excludedKeywords, null));
    }
    
    /**
     * Records the keyword and property only for a match that has a non-empty property.
     */
    private boolean recordMatch(String text, String keyword, String property)
    {
        boolean hasKeyword = text.contains(keyword);
        if (hasKeyword && !TextUtils.isEmpty(property)) {
            this.matchedUsernameKeywords.add(keyword);
            this.matchedUsernameProperties.add(property);
        }
        return hasKeyword;
    }
    
    /**
     * Stops at the first keyword, in the set's iteration order, that is a substring of text; only
     * that keyword can be recorded.
     */
    private boolean containsKeyword(String text, Set<String> keywords, String property)
    {
        for (String keyword : keywords)
        {
            if (recordMatch(text, keyword, property))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Overwrites the values the constructor derived; the node lists and the outcome of
     * resolveCandidates are left as they were.
     */
    public void setFieldData(String url, String accountName, String packageName)
    {
        this.url = url;
        this.accountName = accountName;
        this.packageName = packageName;
    }

    public String getAccountName()
    {
        return this.accountName;
    }
    
    /**
     * Case-insensitive containment in either direction. With accountName "My Mail", resolvedName
     * "Mail" fails the first test but passes the second. An empty resolvedName passes only the
     * first test, which holds only when accountName is empty too.
     */
    public boolean matchesAccountName(String resolvedName)
    {
        return (resolvedName != null && 
            (resolvedName.toLowerCase().contains(this.accountName.toLowerCase()) || 
                resolvedName.length() != 0 && 
                    this.accountName.toLowerCase().contains(resolvedName.toLowerCase())));
    }

    /**
     * Delegates to LoginMatcher with this scanner's packageName, which is null when a url field
     * was found.
     */
    public boolean verifySignature(Context context, String pkgName, Signature[] lastSignatures)
    {
        return LoginMatcher.matchesSignatures(this.packageName, context, pkgName, lastSignatures);
    }
}
