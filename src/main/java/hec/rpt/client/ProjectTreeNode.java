/*
 * Builds a tree root holding one SystemTreeNode per system of a project and, on save, adds to the
 * project the system of any child whose name the project's SystemManager does not yet hold.
 * setProject rebuilds the children, optionally skipping the system named "<Default>", and gives
 * each one the filter type and a type definition looked up by its type name. save first lets every
 * child save itself, compares each new system's type definition with the project's and may let the
 * user abort, then adds missing type definitions and imports each new system through importSystem.
 * importSystem removes from a copy of the source system the states the destination lacks, attaches
 * the copy to the destination's managers and recreates the source project's plot markers for it. A
 * static flag shared by all instances limits the missing-state warning to one showing per save.
 */
package hec.rpt.client;

import hec.rpt.model.DSSLink;
import hec.rpt.model.MainPlotMarker;
import hec.rpt.model.MainPlotMarkerManager;
import hec.rpt.model.Pair;
import hec.rpt.model.Project;
import hec.rpt.model.State;
import hec.rpt.model.StateManager;
import hec.rpt.model.StateReference;
import hec.rpt.model.SystemManager;
import hec.rpt.model.ThumbnailPlotMarker;
import hec.rpt.model.ThumbnailPlotMarkerManager;
import hec.rpt.model.TypeDefinition;
import hec.rpt.model.TypeDefinitionManager;
import hec.rpt.model.TypeDefinitionNameQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import rma.util.RMAIO;

/**
 *
 * ProjectTreeNode don't manage selected state. 
 * It store and manage only TreeNode
 *
 */
@SuppressWarnings("serial")
public class ProjectTreeNode extends DefaultMutableTreeNode {

    /**
     * Set only by setProject; save reads it through getProject, so a project must be set before
     * save is called.
     */
    Project _project = null;
    /**
     * Only the constructor sets this; setProject hands it to each child it creates.
     */
    int _stateFilterType = 0;
    /**
     * Read only while setProject builds the children, so it must be set before setProject to take
     * effect.
     */
    boolean _ignoreDefaultSystem = false;
    /**
     * Static, so every ProjectTreeNode shares it; save clears it and importSystem sets it once a
     * missing-state warning has been handled.
     */
    private static boolean _postImportStateError = false;
    
    public ProjectTreeNode() {
    }

    public void setIgnoreDefaultSystem(boolean ignoreDefault) {
        _ignoreDefaultSystem = ignoreDefault;
    }

    public Project getProject() {
        return _project;
    }

    public ProjectTreeNode(int stateFilterType) {
        _stateFilterType = stateFilterType;
    }

    public void setStateFilterType(int stateFilterType) {
        // Each child is cast to SystemTreeNode, so this requires every child to be one; each is
        // given the new type and rebuilds its own nodes.
        for (int i = 0; i < getChildCount(); i++) {
            SystemTreeNode node = (SystemTreeNode) getChildAt(i);
            node.setStateFilterType(stateFilterType);
            node.updateNodes();
        }
    }

    public void setProject(Project project) {
        _project = project;
        setUserObject(_project);
        // Children are removed before the null check, so passing null leaves an empty node whose
        // user object is null.
        removeAllChildren();
        if (_project == null) {
            return;
        }
        SystemManager manager = _project.getSystemManager();
        List systems = manager.getSystemList();
        hec.rpt.model.System sr;
        for (int i = 0; i < systems.size(); i++) {
            sr = (hec.rpt.model.System) systems.get(i);
            if (_ignoreDefaultSystem && "<Default>".equals(sr.getName())) {
                continue;
            }
            // Every child is created through createSystemTreeNode, so a subclass that overrides it
            // controls the node type.
            SystemTreeNode node = createSystemTreeNode();
            node.setStateFilterType(_stateFilterType);
            node.setSystem(sr);
            // The type definition is found by the system's type name, with DEFAULT_FLOW_TYPE
            // passed as the second argument of find.
            node.setTypeDefinition(_project.getTypeDefinitionManager().find(
                    new TypeDefinitionNameQuery(sr.getTypeName()),
                    TypeDefinitionManager.DEFAULT_FLOW_TYPE));
            add(node);
        }
    }

    public SystemTreeNode createSystemTreeNode() {
        return new SystemTreeNode();
    }

    /**
     * Returns -1 when the user declines the type-definition question, before any type definition
     * or system has been added, and 0 otherwise; the child saves at the start have already run
     * either way.
     */
    public int save() {
        _postImportStateError = false;
        List<TypeDefinition> importTypeDefinitions;
        List<SystemTreeNode> importSystemList;
        int childCount = getChildCount();
        SystemManager systemManager = getProject().getSystemManager();
        importSystemList = new ArrayList<>();
        for(int i = 0; i < childCount; i++){
            SystemTreeNode node = (SystemTreeNode)getChildAt(i);
            node.save();
            // A system counts as new only when the project has none with the same name; systems
            // whose name already exists are neither re-imported nor merged.
            if(systemManager.getSystem(node.getSystem().getName()) == null){
                importSystemList.add(node);
            }
        }
        importTypeDefinitions = new ArrayList<>();
        String warningMessage=  "The imported system has a system type that is present in the current project.\n" +
                                "However, the units or conversion equations that define that system type differ\n" +
                                "between the current project and the source project.  Import will use system type\n" +
                                "of the current project.\n\nContinue with import?";
        TypeDefinitionManager typeDefinitionManager = getProject().getTypeDefinitionManager();
        for(SystemTreeNode node : importSystemList){
            TypeDefinition typeDefinition;
            typeDefinition = node.getTypeDefinition();
            // Only the first definition found by name is compared, and differences are judged by
            // TypeDefinition.equals.
            List<TypeDefinition> find = typeDefinitionManager.find(new TypeDefinitionNameQuery(typeDefinition.getName()));
            if(find.isEmpty()){
                importTypeDefinitions.add(typeDefinition);
            }
            else if(!find.get(0).equals(typeDefinition)){
                // The question is asked once for each new system whose type differs, and declining
                // any one of them aborts the whole save; accepting keeps the project's existing
                // definition.
                int postYesNoMessage = RMAIO.postYesNoMessage(null, warningMessage, "Message");
                if(postYesNoMessage != JOptionPane.YES_OPTION){
                    return -1;
                }
            }
        }
        for(TypeDefinition typeDefinition : importTypeDefinitions){
            // Each definition is added as a new TypeDefinition constructed from the node's
            // definition, not as the node's own instance.
            typeDefinitionManager.addTypeDefinition(new TypeDefinition(typeDefinition));
        }
        // Systems are imported only after all type definitions have been added.
        for(SystemTreeNode node : importSystemList){
            importSystem(systemManager, node.getSystem());
        }
        return 0;
    }

    private void importSystem(SystemManager parentSystemManager, hec.rpt.model.System sourceSystem) {
        StringBuffer errorMsg = new StringBuffer();
        List<StateReference> noYearStateFlowComps = new ArrayList<StateReference>();
        List<StateReference> noScriptStateFlowComps = new ArrayList<StateReference>();
        List importableFlowComps = new ArrayList();
        StateManager parentStateManager = parentSystemManager.getProject().getStateManager();
        int i;
        List sourceStateRefs = new ArrayList();
        sourceStateRefs.addAll(sourceSystem.getStates(1));
        sourceStateRefs.addAll(sourceSystem.getStates(0));
        // Holds entries only for importable states, keyed by source state index; the marker loops
        // at the end use it to find the matching destination state.
        Map<Integer,Pair<String,String>> mapSrcStateIdToNameAndType = new HashMap<>();
        for (i = 0; i < sourceStateRefs.size(); i++) {
            StateReference sr = (StateReference) sourceStateRefs.get(i);
            State sourceState = sr.getState();
            // A reference whose state is null is skipped entirely: it is neither imported,
            // reported nor deleted from the copy.
            if (sourceState == null) {
                continue;
            }
            // State type 0 is treated as defined by year and any other value as defined by script,
            // so the else-if branch below runs whenever the first one does not.
            String definedBy = sourceState.getStateType() == 0 ? "DEFINED_BY_YEAR" : "DEFINED_BY_SCRIPT";
            if (definedBy.equalsIgnoreCase("DEFINED_BY_YEAR")) {
                // A state is importable only when the destination's StateManager returns a state
                // for the same kind and name; otherwise the reference is listed as missing.
                if (parentStateManager.getState(definedBy, sourceState.getName()) == null) {
                    noYearStateFlowComps.add(sr);
                } else {
                    importableFlowComps.add(sr);
                    mapSrcStateIdToNameAndType.put(sourceState.getIndex(), Pair.of(sourceState.getName(), "DEFINED_BY_YEAR"));
                }
            } else if (definedBy.equalsIgnoreCase("DEFINED_BY_SCRIPT")) {
                if (parentStateManager.getState(definedBy, sourceState.getName()) == null) {
                    noScriptStateFlowComps.add(sr);
                } else {
                    importableFlowComps.add(sr);
                    mapSrcStateIdToNameAndType.put(sourceState.getIndex(), Pair.of(sourceState.getName(), "DEFINED_BY_SCRIPT"));
                }
            }
        }
        // The HTML warning lists missing year-defined states and then missing script-defined
        // states; an empty list gets a blank line in its place.
        if (!noYearStateFlowComps.isEmpty() || !noScriptStateFlowComps.isEmpty()) {
            errorMsg.append("<HTML><BODY>");
            errorMsg.append("Components for the following States...<BR><BR>&nbsp&nbsp&nbsp<u>Defined by name and year</u>");
            errorMsg.append("<table cellspacing=0 cellpadding=0>");

            for (i = 0; i < noYearStateFlowComps.size(); i++) {
                StateReference sr = noYearStateFlowComps.get(i);
                errorMsg.append("<tr>&nbsp &nbsp &nbsp &nbsp &nbsp &nbsp " + sr.getStateName() + "</tr>");
            }
            errorMsg.append("</table>");
            if (noYearStateFlowComps.isEmpty()) {
                errorMsg.append(" &nbsp &nbsp &nbsp <BR>");
            }
            errorMsg.append("<BR>&nbsp &nbsp &nbsp<u>Defined by time series</u>");
            errorMsg.append("<table cellspacing=0 cellpadding=0>");
            for (i = 0; i < noScriptStateFlowComps.size(); i++) {
                StateReference sr = (StateReference) noScriptStateFlowComps.get(i);
                errorMsg.append("<tr>&nbsp &nbsp &nbsp &nbsp &nbsp &nbsp " + sr.getStateName() + "</tr>");
            }
            errorMsg.append("</table>");
            if (noScriptStateFlowComps.isEmpty()) {
                errorMsg.append(" &nbsp&nbsp&nbsp <BR>");
            }
            errorMsg.append("<BR>");
            errorMsg.append("...were not imported because those States do<BR> not exist in the destination project.");
            errorMsg.append("</BODY></HTML>");
            // Shown only for the first system with missing states in one save, because the static
            // flag stays true until the next save clears it.
            if (!_postImportStateError) {
                RMAIO.postWarning(null, errorMsg.toString(), "Message");
            }
            _postImportStateError = true;
        }
        // Deletions and re-linking below act on the object returned by copy(), not on
        // sourceSystem.
        hec.rpt.model.System srcSystemCopy = sourceSystem.copy();
        for (i = 0; i < noYearStateFlowComps.size(); i++) {
            StateReference sr = noYearStateFlowComps.get(i);
            srcSystemCopy.deleteState(sr.getState());
        }
        for (i = 0; i < noScriptStateFlowComps.size(); i++) {
            StateReference sr = noScriptStateFlowComps.get(i);
            srcSystemCopy.deleteState(sr.getState());
        }
        
        // Markers are taken from the source system's project and matched to the system by its
        // index there.
        Project sourceProject = sourceSystem.getPulseManager().getProject();
        MainPlotMarkerManager sourceMainPlotManager = sourceProject.getMainPlotMarkerManager();
        // Main plot markers of the system are taken whatever their state, unlike the
        // multi-year-trace and percentile thumbnail lists below.
        final List<MainPlotMarker> SYSTEM_ALL_MARKERS = sourceMainPlotManager.getPlotMakers().stream()
        .filter(tpm -> tpm.getSystemId() == sourceSystem.getIndex()).collect(Collectors.toList());
        
        ThumbnailPlotMarkerManager sourceThumbnailPlotManager = sourceProject.getThumbnailPlotMarkerManager();
        final List<ThumbnailPlotMarker> ALL_STATES_ONE_SYSTEMS = sourceThumbnailPlotManager.getPlotMakers().stream()
                .filter( tpm -> tpm.getSystemId() == sourceSystem.getIndex() &&
                                tpm.getPlotType().equals(ThumbnailPlotMarkerManager.ThumbnailPlotMarkerType.ALL_STATES_ONE_SYSTEM))
                .collect(Collectors.toList());
        final List<ThumbnailPlotMarker> MULTI_YEARTRACE = sourceThumbnailPlotManager.getPlotMakers().stream()
                .filter( tpm -> {
                    boolean filter = tpm.getSystemId() == sourceSystem.getIndex() &&
                    tpm.getPlotType().equals(ThumbnailPlotMarkerManager.ThumbnailPlotMarkerType.MULTI_YEAR_TRACE);
                    // Markers whose state id matches a reference that was not imported are
                    // dropped, so their plots are not recreated.
                    filter &= ! (noYearStateFlowComps.stream().anyMatch(sr -> sr.getStateIndex() == tpm.getStateId()));
                    filter &= ! (noScriptStateFlowComps.stream().anyMatch(sr -> sr.getStateIndex() == tpm.getStateId()));
                    return filter;
                })
                .collect(Collectors.toList());
        final List<ThumbnailPlotMarker> PERCENTILE_PLOTS = sourceThumbnailPlotManager.getPlotMakers().stream()
                .filter( tpm -> {
                    boolean filter =  tpm.getSystemId() == sourceSystem.getIndex() &&
                            tpm.getPlotType().equals(ThumbnailPlotMarkerManager.ThumbnailPlotMarkerType.PERCENTILE_PLOTS);
                    filter &= ! (noYearStateFlowComps.stream().anyMatch(sr -> sr.getStateIndex() == tpm.getStateId()));
                    filter &= ! (noScriptStateFlowComps.stream().anyMatch(sr -> sr.getStateIndex() == tpm.getStateId()));
                    return filter;
                })
                .collect(Collectors.toList());

        // The references from getStates(1) and getStates(0) are gathered in one list, and each one
        // on the copy is reset with resetStateReference before the copy joins the destination.
        List stateRefs = srcSystemCopy.getStates(1);
        stateRefs.addAll(srcSystemCopy.getStates(0));
        for (i = 0; i < stateRefs.size(); i++) {
            StateReference sr = (StateReference) stateRefs.get(i);
            sr.resetStateReference();
        }
        List dssPathList = srcSystemCopy.getDssPathList();
        for (i = 0; i < dssPathList.size(); i++) {
            DSSLink link = (DSSLink) dssPathList.get(i);
            // Line properties of every DSS link on the copy are cleared to null.
            link.setLineProperties(null);
        }
        // The copy is attached to the destination manager before the destination's states are
        // inserted into it.
        srcSystemCopy.setPulseManager(parentSystemManager);
        List listOfParentStates = parentStateManager.getStates();
        // Each destination state the copy has no reference to is inserted with its position i in
        // the destination list; e.g. with destination states X, Y, Z and a copy holding only Y, X
        // is inserted with 0 and Z with 2.
        for (i = 0; i < listOfParentStates.size(); i++) {
            State st = (State) listOfParentStates.get(i);
            if(srcSystemCopy.getStateReference(st) == null){
                srcSystemCopy.insertState(i,st);
            }
        }
        //after all operation with srcSystem apply to parent system manager
        parentSystemManager.addSystem(srcSystemCopy);
        // Thumbnail markers are recreated in the destination project with the system index of the
        // copy, read after addSystem.
        ThumbnailPlotMarkerManager dstThumbPlotMarkerMgr = parentSystemManager.getProject().getThumbnailPlotMarkerManager();
        Stream<ThumbnailPlotMarker> concat = Stream.concat(Stream.concat(ALL_STATES_ONE_SYSTEMS.stream(), MULTI_YEARTRACE.stream()), PERCENTILE_PLOTS.stream());
        concat.forEach(tpm -> {
            ThumbnailPlotMarker createNewMarker = dstThumbPlotMarkerMgr.createNewMarker();
            createNewMarker.setAxisMarker(tpm.getAxisMarker());
            createNewMarker.setPlotType(tpm.getPlotType());
            createNewMarker.setSystemId(srcSystemCopy.getIndex());
            createNewMarker.setSystemTypeId(tpm.getSystemTypeId());
            int srcStateId = (int)tpm.getStateId();
            // The destination state is looked up by name alone and supplies both state id and
            // state type; a marker whose source state is not in the map gets neither set.
            Pair<String, String> srcStateName = mapSrcStateIdToNameAndType.get(srcStateId);
            if(srcStateName!=null){
                String name = srcStateName.getLeft();
                State dstState = parentStateManager.getState(name);
                createNewMarker.setStateId(dstState.getIndex());
                createNewMarker.setStateType(dstState.getStateType());
            }
        });
        MainPlotMarkerManager dstMainPlotMarkerMgr = parentSystemManager.getProject().getMainPlotMarkerManager();
        // Main markers keep the source state type and look the destination state up by kind and
        // name; when either lookup fails, the marker is still created, but without a state id.
        SYSTEM_ALL_MARKERS.forEach(tpm -> {
            MainPlotMarker createNewMarker = dstMainPlotMarkerMgr.createNewMarker();
            createNewMarker.setAxisMarker(tpm.getAxisMarker());
            createNewMarker.setPlotType(tpm.getPlotType());
            createNewMarker.setSystemId(srcSystemCopy.getIndex());
            createNewMarker.setStateType(tpm.getStateType());
            int srcStateId = (int)tpm.getStateId();
            Pair<String, String> srcStateName = mapSrcStateIdToNameAndType.get(srcStateId);
            if(srcStateName!=null){
                State dstState = parentStateManager.getState(srcStateName.getRight(), srcStateName.getLeft());
                if(dstState!=null){
                    createNewMarker.setStateId(dstState.getIndex());
                }
            }
        });
    }
}
