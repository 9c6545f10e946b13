create sequence BOLETO_SEQ start with 1 increment by  1;
create sequence ENTRY_SEQ start with 1 increment by  1;
create sequence ENTRYDOC_SEQ start with 1 increment by  1;
create sequence HISTORICO_SEQ start with 1 increment by  1;
create sequence INUTILIZACAO_SEQ start with 1 increment by  1;
create sequence OUTPUTQUEUE_SEQ start with 1 increment by  1;
create sequence OUTPUTQUEUEDOC_SEQ start with 1 increment by  1;
create sequence RET_SEQ start with 1 increment by  50;
create sequence SEFAZMESSAGE_SEQ start with 1 increment by  1;
create sequence TRACKING_SEQ start with 1 increment by  1;
create sequence WORKFLOW_SEQ start with 1 increment by  1;

    create table ANEXOEMITENTE (
       CODEMI number(10,0) not null,
        CERTIFICADO long raw,
        SENHA varchar2(255 char),
        primary key (CODEMI)
    );

    create table BOLETO (
       CODBOLETO number(19,0) not null,
        FEBRABAN number(10,0),
        DADOS long raw,
        IMPRESSO number(1,0),
        MODELO number(10,0),
        NROVIAS number(10,0),
        ORDEM number(10,0),
        CHAVE varchar2(255 char),
        primary key (CODBOLETO)
    );

    create table CANCELAMENTONFSE (
       CHAVE varchar2(255 char) not null,
        CHAVEDOC varchar2(255 char),
        DATARECEBIMENTO timestamp,
        DATAULTALT timestamp,
        MOTIVO long,
        PROTOCOLO varchar2(255 char),
        SERIE varchar2(255 char),
        STATUS varchar2(255 char),
        STATUSPREF varchar2(255 char),
        TENTEMAIL number(10,0),
        TENTRETORNO number(10,0),
        TPAMB number(10,0),
        XMLENVIO long raw,
        XMLENVIOEXT long raw,
        XMLENVIOTELNOLIA long raw,
        XMLENVIOTOTVS long raw,
        XMLRETORNO long raw,
        CHAVENFSE varchar2(255 char),
        CODEMI number(10,0),
        CODFILA number(10,0),
        primary key (CHAVE)
    );

    create table CONFIG (
       CODE varchar2(255 char) not null,
        CONVERTER varchar2(255 char),
        DESCRIPTION varchar2(255 char),
        LASTUPDATED timestamp,
        NAME varchar2(255 char),
        VALUE varchar2(255 char),
        primary key (CODE)
    );

    create table EMITENTE (
       CODEMI number(10,0) not null,
        ATIVO number(1,0),
        CNPJ number(19,0),
        CODMUN number(10,0),
        INSCMUN varchar2(255 char),
        CNPJEDI varchar2(255 char),
        METODOHTTP varchar2(255 char),
        SCHEMAPKG varchar2(255 char),
        SCRERROCANC varchar2(255 char),
        SCRERROENVIO varchar2(255 char),
        SCRAUTORIZADA varchar2(255 char),
        SCRCANCELADA varchar2(255 char),
        SCRDENEGADA varchar2(255 char),
        SCRREJEITADA varchar2(255 char),
        SENHAERP varchar2(255 char),
        TPAMB varchar2(255 char),
        TPDOCCANCEDI varchar2(255 char),
        TPDOCEMISSAOEDI varchar2(255 char),
        TPRETCANC varchar2(255 char),
        TPRETDOC varchar2(255 char),
        URLERP varchar2(255 char),
        URLERROCANC varchar2(255 char),
        URLERROENVIO varchar2(255 char),
        URLAUTORIZADA varchar2(255 char),
        URLCANCELADA varchar2(255 char),
        URLDENEGADA varchar2(255 char),
        URLREJEITADA varchar2(255 char),
        USUARIOERP varchar2(255 char),
        UF number(3,0),
        primary key (CODEMI)
    );

    create table ENTRY (
       ID number(19,0) not null,
        APPMSGID varchar2(255 char),
        APPNAME varchar2(255 char),
        CREATIONDATE timestamp,
        DOCIDENTIFIER varchar2(255 char),
        ERRORDESCRIPTION varchar2(255 char),
        EXTENSION varchar2(255 char),
        LOGIN varchar2(255 char),
        OWNERIDENTIFIER varchar2(255 char),
        PROCESSINGDATE timestamp,
        STATUS number(10,0),
        TYPE number(10,0),
        DOCID number(19,0),
        primary key (ID)
    );

    create table ENTRYDOC (
       ID number(19,0) not null,
        MESSAGE long raw,
        primary key (ID)
    );

    create table FILA (
       CODFILA number(10,0) not null,
        DESCRICAO varchar2(255 char),
        PASTARETORNO varchar2(255 char),
        primary key (CODFILA)
    );

    create table FILANFSE (
       CODFILA number(10,0) not null,
        primary key (CODFILA)
    );

    create table FORNECEDORXSD (
       CODFORNECEDOR number(10,0) not null,
        DESCRICAO varchar2(255 char),
        USEMAP number(1,0),
        XSD varchar2(255 char),
        XSLMAP long raw,
        primary key (CODFORNECEDOR)
    );

    create table HISTORICO (
       CODHIST number(19,0) not null,
        CHAVE varchar2(255 char),
        DATAHIST timestamp,
        DETALHE long,
        MESSAGE varchar2(2000 char),
        QUANTIDADE number(10,0),
        STATUS varchar2(255 char),
        CODEMI number(10,0),
        primary key (CODHIST)
    );

    create table IMPDANFSE (
       CHAVE varchar2(255 char) not null,
        CODEMI number(10,0) not null,
        DATIMP timestamp not null,
        primary key (CHAVE, CODEMI, DATIMP)
    );

    create table INUTNFSE (
       CODINUT number(19,0) not null,
        MODELO number(10,0),
        NUMFIN number(19,0),
        NUMINI number(19,0),
        CODEMI number(10,0),
        primary key (CODINUT)
    );

    create table LOTENFSE (
       NUMLOTE number(10,0) not null,
        DADOS long raw,
        DATAGERACAO timestamp,
        DATARECEBIMENTO timestamp,
        DATAULTALT timestamp,
        MOTIVO long,
        NUMRECIBO varchar2(255 char),
        QTDTENTATIVAS number(10,0),
        STATUS varchar2(255 char),
        UF number(10,0),
        XMLRECIBO long raw,
        CODEMI number(10,0) not null,
        primary key (CODEMI, NUMLOTE)
    );

    create table LOTENFSE_DOC (
       CODEMI number(10,0) not null,
        NUMLOTE number(10,0) not null,
        CHAVE varchar2(255 char) not null
    );

    create table LOTENUMBER (
       CODEMI number(10,0) not null,
        NUMLOTE number(10,0),
        primary key (CODEMI)
    );

    create table MUNICIPIO (
       CODMUN number(10,0) not null,
        NOME varchar2(255 char),
        UF varchar2(255 char),
        primary key (CODMUN)
    );

    create table NFSE (
       CHAVE varchar2(255 char) not null,
        TPAMB number(10,0),
        APPMSGID varchar2(255 char),
        CHAVENFSE varchar2(255 char),
        CODMSGPREF varchar2(255 char),
        DADOSENVIO long raw,
        DADOSEXT long raw,
        DADOSORIG long raw,
        DADOSRETORNO long raw,
        DADOSTELNOLIA long raw,
        DADOSTOTVS long raw,
        DATAEMISSAO timestamp,
        DATARECEBIMENTO timestamp,
        DATAULTALT timestamp,
        EMAILS long,
        MSGPREF long,
        MOTIVO long,
        MUNPRESTACAO varchar2(255 char),
        MUNTOMADOR varchar2(255 char),
        NUMRPS number(19,0),
        NUMNFSE number(19,0),
        PROTENVIO varchar2(255 char),
        PROTRECEB varchar2(255 char),
        QTDIMPRESSOES number(10,0),
        RETORNOENVIADO number(1,0),
        SCHEMAXSD varchar2(255 char),
        SERIE varchar2(255 char),
        STATUS varchar2(255 char),
        STATUSPREF varchar2(255 char),
        TENTEMAIL number(10,0),
        TPENVIO char(1 char),
        TPIMP char(1 char),
        TPINTEGRACAO varchar2(255 char),
        URLIMP long,
        XMLNFSE long raw,
        CHAVECANC varchar2(255 char),
        CODEMI number(10,0),
        CODFILA number(10,0),
        primary key (CHAVE)
    );

    create table OUTPUTQUEUE (
       ID number(10,0) not null,
        APPNAME varchar2(255 char),
        CREATIONDATE timestamp,
        DOCIDENTIFIER varchar2(255 char),
        ERRORDESCRIPTION varchar2(255 char),
        NGLASTUPDATE timestamp,
        PROCESSINGDATE timestamp,
        STATUS number(10,0),
        DOCID number(19,0),
        primary key (ID)
    );

    create table OUTPUTQUEUEDOC (
       ID number(19,0) not null,
        MESSAGE long raw,
        primary key (ID)
    );

    create table PARAMETROSISTEMA (
       CODPARAM number(10,0) not null,
        DOMAIN varchar2(255 char),
        PROXYPASSWORD varchar2(255 char),
        PORT number(10,0),
        SERVER varchar2(255 char),
        PROXYUSER varchar2(255 char),
        primary key (CODPARAM)
    );

    create table PREFEITURA (
       CODPREF number(10,0) not null,
        CODIBGE number(10,0),
        NOME varchar2(255 char),
        URLHOMOCANCELAMENTO varchar2(255 char),
        URLHOMOCONSLOTE varchar2(255 char),
        URLHOMOCONSSITLOTE varchar2(255 char),
        URLHOMORECEPCAO varchar2(255 char),
        URLHOMOSINCRONISMO varchar2(255 char),
        URLPRODCANCELAMENTO varchar2(255 char),
        URLPRODCONSLOTE varchar2(255 char),
        URLPRODCONSSITLOTE varchar2(255 char),
        URLPRODRECEPCAO varchar2(255 char),
        URLPRODSINCRONISMO varchar2(255 char),
        CODFORNECEDOR number(10,0),
        primary key (CODPREF)
    );

    create table REGRAINTEGRACAO (
       CODREGRA number(10,0) not null,
        VALORPADRAO varchar2(255 char),
        MASCARA varchar2(255 char),
        REMOVER number(1,0),
        TAG varchar2(255 char),
        GRUPO varchar2(255 char),
        GRUPOPARA varchar2(255 char),
        TAGPARA varchar2(255 char),
        TAMANHO number(10,0),
        VALORDE varchar2(255 char),
        VALORPARA varchar2(255 char),
        CODEMI number(10,0),
        primary key (CODREGRA)
    );

    create table RETDOC (
       CODRET number(19,0) not null,
        CHNFE varchar2(255 char),
        CNPJ number(19,0),
        NNFFIN number(19,0),
        NNFINI number(19,0),
        DOCRET long,
        SERIE varchar2(255 char),
        STATUS number(10,0),
        TIPDOC number(10,0),
        primary key (CODRET)
    );

    create table SEFAZMESSAGE (
       CODMSG number(19,0) not null,
        COMMDATE timestamp,
        CONTENT long raw,
        FLOWTYPE varchar2(255 char),
        MESSAGEID varchar2(255 char),
        MESSAGETYPE varchar2(255 char),
        URL long,
        XSD varchar2(255 char),
        CODEMI number(10,0),
        CODMUN number(10,0),
        primary key (CODMSG)
    );

    create table TRACKING (
       CODTRACK number(19,0) not null,
        CREATIONDATE timestamp,
        DOCIDENTIFIER varchar2(255 char),
        DOCUMENTNUMBER number(19,0),
        LOGIN varchar2(255 char),
        OWNERIDENTIFIER number(19,0),
        PROCESSINGDATE timestamp,
        PROCESSINGTYPE varchar2(255 char),
        REGISTERDATE date,
        SERIALNUMBER varchar2(255 char),
        STATUS varchar2(255 char),
        TYPE number(10,0),
        primary key (CODTRACK)
    );

    create table WORKFLOW (
       ID number(10,0) not null,
        CREATIONDATE timestamp,
        DESCRIPTION varchar2(255 char),
        DUEDATE timestamp,
        EXECUTIONCOUNT number(10,0),
        LASTUPDATE timestamp,
        PROCESS varchar2(255 char),
        PROPERTIES varchar2(255 char),
        STATUS varchar2(255 char),
        TARGET varchar2(255 char),
        TARGETID number(10,0),
        CODEMI number(10,0),
        primary key (ID)
    );

    alter table BOLETO 
       add constraint FKpeep80x9kyppac5bik7du77lb 
       foreign key (CHAVE) 
       references NFSE;

    alter table CANCELAMENTONFSE 
       add constraint FKrxhvwi71o7js7uoltu3tyq3mj 
       foreign key (CHAVENFSE) 
       references NFSE;

    alter table CANCELAMENTONFSE 
       add constraint FK1hc0kw2qh5uu9yiy9ln0y4jv9 
       foreign key (CODEMI) 
       references EMITENTE;

    alter table CANCELAMENTONFSE 
       add constraint FKgdchcf0f6f16osu7nqcm18qws 
       foreign key (CODFILA) 
       references FILA;

    alter table ENTRY 
       add constraint FK6bj7udjcl0fr1rg1v0f2sochf 
       foreign key (DOCID) 
       references ENTRYDOC;

    alter table FILANFSE 
       add constraint FK8kig3lmsvv96sml3khcsy00u6 
       foreign key (CODFILA) 
       references FILA;

    alter table HISTORICO 
       add constraint FKp2nxs4kwkt43oklhoqn966akp 
       foreign key (CODEMI) 
       references EMITENTE;

    alter table INUTNFSE 
       add constraint FKq72wixbws9sycc4pnkb91t1ft 
       foreign key (CODEMI) 
       references EMITENTE;

    alter table LOTENFSE 
       add constraint FKmvpwphs6slp2aem2ag1mqym12 
       foreign key (CODEMI) 
       references EMITENTE;

    alter table LOTENFSE_DOC 
       add constraint FKg6je6x3fihr73qj1dq5nwidap 
       foreign key (CHAVE) 
       references NFSE;

    alter table LOTENFSE_DOC 
       add constraint FK9odp66d2nxppqyssv9wopo8n4 
       foreign key (CODEMI, NUMLOTE) 
       references LOTENFSE;

    alter table NFSE 
       add constraint FKpd7r2ds8d5am5m1tr6q4ye9j9 
       foreign key (CHAVECANC) 
       references CANCELAMENTONFSE;

    alter table NFSE 
       add constraint FK3si2cds3084keg7ut04rbavsb 
       foreign key (CODEMI) 
       references EMITENTE;

    alter table NFSE 
       add constraint FKgsgbb4ocfqhxb363m237hw23v 
       foreign key (CODFILA) 
       references FILA;

    alter table OUTPUTQUEUE 
       add constraint FKpl5bhbr43v8mybhc0udy5hi95 
       foreign key (DOCID) 
       references OUTPUTQUEUEDOC;

    alter table PREFEITURA 
       add constraint FKdf31eo4bgyxplwo8jrcfpax92 
       foreign key (CODFORNECEDOR) 
       references FORNECEDORXSD;

    alter table REGRAINTEGRACAO 
       add constraint FKgm7u53gc8gdbuhg303dkvemut 
       foreign key (CODEMI) 
       references EMITENTE;

    alter table SEFAZMESSAGE 
       add constraint FKbt4nnj2frknj3curmr995gp76 
       foreign key (CODEMI) 
       references EMITENTE;

    alter table SEFAZMESSAGE 
       add constraint FKi876vsnr21wstgrgdlcrdl0c3 
       foreign key (CODMUN) 
       references MUNICIPIO;

    alter table WORKFLOW 
       add constraint FK6x157v17kc1w3clknp2gr7n9t 
       foreign key (CODEMI) 
       references EMITENTE;

    insert into PARAMETROSISTEMA (CODPARAM, PORT) values (1, 0)
